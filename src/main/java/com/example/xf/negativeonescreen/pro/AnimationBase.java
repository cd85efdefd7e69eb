/*
 * Declares the single call a panel page transition makes, setting a view's properties from its
 * position.
 */
package com.example.xf.negativeonescreen.pro;

import android.view.View;

/**
 * A transition of the trigger panel's page. position runs from -1 (hidden at the left) or 1
 * (hidden at the right) to 0 (shown), as a ViewPager page's would.
 */
public interface AnimationBase {
    void transformPage(View view, float position);
}
