/*
 * Checks the home-screen widget by creating it through Robolectric's AppWidgetManager shadow,
 * which inflates the given layout and runs the provider's update. Clicking the button in the
 * inflated view, then idling the looper, should start the main activity with
 * FLAG_ACTIVITY_NEW_TASK. A bare update broadcast sent to the provider should start nothing.
 */
package com.velverix.airhorn2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class AirhornWidgetTest {
	private final Application context = RuntimeEnvironment.getApplication();

	@Test
	public void tappingTheWidgetStartsTheMainScreenInANewTask() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		int id = widgets.createWidget(AirhornWidget.class, R.layout.widget_button_layout);
		// The click fires the pending intent attached to the button; the idle lets the resulting
		// start reach the application's started-activity queue.
		widgets.getViewFor(id).findViewById(R.id.widget_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(context).getNextStartedActivity();
		assertEquals(AirHorn.class.getName(), started.getComponent().getClassName());
		// Masks out the other flags so only NEW_TASK is compared; starting an activity from a
		// non-activity context needs it.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}

	@Test
	public void anUpdateBroadcastStartsNothing() {
		// The component is set explicitly so the broadcast reaches AirhornWidget alone.
		context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
				.setComponent(new ComponentName(context, AirhornWidget.class)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(context).getNextStartedActivity());
	}
}
