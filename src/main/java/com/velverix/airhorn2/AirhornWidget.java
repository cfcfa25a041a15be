/*
 * Runs a home-screen widget whose button opens the main horn activity through a broadcast to this
 * provider. onUpdate attaches a broadcast PendingIntent with an explicit, action-less intent to
 * the button. onReceive treats an action-less intent as that click: it launches the activity and
 * reattaches the same click handler, then passes every intent on to the base class.
 */
package com.velverix.airhorn2;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

public class AirhornWidget extends AppWidgetProvider {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Only the button's own intent is built without an action, so it is the one that reaches
		// launchHornApp here.
		if (intent.getAction() == null) {
			launchHornApp(context);
		}

		super.onReceive(context, intent);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		Intent starterIntent = new Intent(context, AirhornWidget.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, starterIntent, 0);

		// Get the layout for the App Widget and attach an on-click listener
		// to the button
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button_layout);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);

		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}

	private void launchHornApp(Context context) {
		Intent starterIntent = new Intent(context, AirhornWidget.class);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
				0, starterIntent, 0);

		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button_layout);
		views.setOnClickPendingIntent(R.id.widget_button, pendingIntent);

		Intent launchIntent = new Intent(context, AirHorn.class);
		// This flag is required when starting an activity from a non-activity context such as a
		// receiver.
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(launchIntent);

		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		appWidgetManager.updateAppWidget(new ComponentName(context, getClass()), views);
	}
}
