/*
 * Widget host that builds every host view on clickContext instead of the context it is given. As a
 * result, pending intents started by widget taps go through clickContext.
 */
package com.example.xf.negativeonescreen.pro;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;

/**
 * The service's widget host. Widget views are made with clickContext, so a tap on a widget reaches
 * clickContext.startIntentSender.
 */
public class EventDispatcher extends AppWidgetHost {
    public Context clickContext;

    public EventDispatcher(Context context, Context clickContext, int hostId) {
        super(context, hostId);
        // Only the host registration uses context; clickContext is kept for every view made later.
        this.clickContext = clickContext;
    }

    @Override
    protected AppWidgetHostView onCreateView(Context context, int appWidgetId, AppWidgetProviderInfo appWidget) {
        return new AppWidgetHostView(clickContext);
    }
}
