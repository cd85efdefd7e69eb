/*
 * Inflates a layout resource with a LayoutInflater taken from the parent's context, attaching it
 * to root only when attach is true.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TextBuilder {
    /**
     * Inflates layout with the context of parent.
     */
    public static View inflate(ViewGroup parent, int layout, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layout, root, attach);
    }
}
