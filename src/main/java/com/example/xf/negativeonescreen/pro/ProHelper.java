/*
 * Holds the static paid flag that gates Pro features, and shows a long toast asking to upgrade.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.Context;
import android.widget.Toast;

/**
 * The Pro gate. Billing stand-in: no store is asked, so the app is unpaid; only a test's own call
 * sets paid.
 */
public class ProHelper {
    /**
     * False until code sets it.
     */
    public static boolean paid;

    public static void showUpgrade(Context context) {
        Toast.makeText(context, R.string.upgrade, Toast.LENGTH_LONG).show();
    }
}
