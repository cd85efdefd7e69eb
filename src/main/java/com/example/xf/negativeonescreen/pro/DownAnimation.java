/*
 * Reuses UpAnimation with its direction set to -1.
 */
package com.example.xf.negativeonescreen.pro;

/**
 * Drops from above in place of the side slide.
 */
public class DownAnimation extends UpAnimation {
    public DownAnimation() {
        direction = -1;
    }
}
