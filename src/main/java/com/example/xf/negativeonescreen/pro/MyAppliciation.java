/*
 * Keeps the running Application in a static field so code outside components can reach a context,
 * and replaces the VM policy with an empty one at start.
 */
package com.example.xf.negativeonescreen.pro;

import android.app.Application;
import android.os.StrictMode;

public class MyAppliciation extends Application {
    public static MyAppliciation app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The screenshot is shared by its file path, which the default policy forbids.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
