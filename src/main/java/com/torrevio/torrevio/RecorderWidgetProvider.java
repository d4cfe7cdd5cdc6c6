/*
 * Home-screen widget whose one button opens the recorder screen. updateUI builds the widget
 * layout, attaches a broadcast PendingIntent carrying ACTION_RECORDER to the button, and pushes it
 * to every widget of this provider. When that broadcast comes back through onReceive, the provider
 * starts RecorderActivity with a "recorder" extra and then re-applies the layout.
 */
package com.torrevio.torrevio;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.torrevio.torrevio.ui.upload.RecorderActivity;

public class RecorderWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_RECORDER = "com.torrevio.torrevio.action.RECORDER";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        updateUI(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);

        if (intent.getAction().equals(ACTION_RECORDER)) {
            Intent startApp = new Intent(context, RecorderActivity.class);
            // A receiver's Context is not an activity, so NEW_TASK is needed to start one;
            // CLEAR_TOP reuses a RecorderActivity already in the task instead of stacking another.
            startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startApp.putExtra("recorder", true);
            context.startActivity(startApp);
        }
        // Runs for every broadcast, including the system's widget updates, so the click handler is
        // attached again each time.
        updateUI(context);
    }

    public static PendingIntent buildRecButtonPendingIntent(Context context) {
        Intent intent = new Intent(context, RecorderWidgetProvider.class);
        intent.setAction(ACTION_RECORDER);
        // A fixed request code with FLAG_UPDATE_CURRENT makes repeated calls resolve to the same
        // PendingIntent rather than new ones.
        return PendingIntent.getBroadcast(context, 301, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void updateUI(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_rec_layout);
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_rec, buildRecButtonPendingIntent(context));

        ComponentName thisWidget = new ComponentName(context, RecorderWidgetProvider.class);
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(thisWidget, remoteViews);
    }
}
