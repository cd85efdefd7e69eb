/*
 * A transient activity that takes an IntentSender and its arguments from its starting intent and
 * fires it with startIntentSender. Before that, it closes the running service's panel when there
 * is one.
 */
package com.example.xf.negativeonescreen.pro.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.example.xf.negativeonescreen.pro.service.MainService;

/**
 * Relays a widget's click (MainService.startIntentSender): closes the panel, sends the widget's
 * intent from this activity and finishes. active is true while it runs.
 */
public class AppWidgetResponseActivity extends Activity {
    /**
     * Cleared only in onDestroy, so it stays true after finish() until the activity is actually
     * destroyed.
     */
    public static boolean active;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        active = true;
        if (MainService.instance != null) {
            MainService.instance.hideTriggerIfShown();
        }
        Intent intent = getIntent();
        try {
            // The extras carry startIntentSender's six arguments by name; missing int extras fall
            // back to 0.
            startIntentSender((IntentSender) intent.getParcelableExtra("intent"),
                    (Intent) intent.getParcelableExtra("fillInIntent"), intent.getIntExtra("flagsMask", 0),
                    intent.getIntExtra("flagsValues", 0), intent.getIntExtra("extraFlags", 0),
                    intent.getBundleExtra("options"));
        } catch (IntentSender.SendIntentException e) {
            // A failed send is only logged, and the activity still finishes.
            e.printStackTrace();
        }
        // Finishes at once; the activity has no view of its own.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
    }
}
