/*
 * Pairs a per-app setting's type with the value to apply.
 */
package com.example.xf.negativeonescreen.pro;

/**
 * One per-app setting: type 0 is the music volume, type 1 the screen brightness.
 */
public class SettingState {
    public int type;
    public int value;

    public SettingState(int type, int value) {
        this.type = type;
        this.value = value;
    }
}
