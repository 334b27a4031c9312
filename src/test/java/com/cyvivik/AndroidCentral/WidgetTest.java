/*
 * Checks the home screen widget with Robolectric's AppWidgetManager shadow. Storing a story
 * through NNApplication.setLastStory is expected to update the widget's headline at once.
 * refreshData is expected to move the headline to the other stored story, and a click opens that
 * story by id. The second test checks that enabling the provider schedules a repeating alarm with
 * UPDATE_PERIOD as its interval, and disabling cancels it.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(HostRunner.class)
public class WidgetTest {

	/**
	 * Application context shared by the widget manager, the preferences and the alarm service.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private static String headline(View widget) {
		return ((TextView) widget.findViewById(R.id.widget_headline)).getText().toString();
	}

	@Test
	public void eachUpdateShowsTheNextStoredHeadlineAndOpensIt() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
		// Creates a widget instance bound to the provider and layout, returning its id for
		// getViewFor.
		int id = widgets.createWidget(NNAppWidgetProvider.class, R.layout.nn_appwidget);
		// With no story stored the headline is empty.
		assertEquals("nothing stored", "", headline(widgets.getViewFor(id)));
		NNApplication.setLastStory(context, 101, "First");
		assertEquals("First", headline(widgets.getViewFor(id)));
		NNApplication.setLastStory(context, 102, "Second");
		assertEquals("Second", headline(widgets.getViewFor(id)));
		// After showing Second, a refresh shows First, the other stored story.
		NNAppWidgetProvider.refreshData(context);
		assertEquals("First", headline(widgets.getViewFor(id)));
		// Clicking the widget opens the story whose headline it shows, 101.
		widgets.getViewFor(id).performClick();
		assertEquals(101L, Host.next().getLongExtra("story_id", -1));
	}

	@Test
	public void enablingSetsTheRepeatingUpdateAndDisablingCancelsIt() throws Exception {
		NewsServer server = Host.startNewsServer();
		try {
			AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			new NNAppWidgetProvider().onEnabled(context);
			// The alarm may be set after background work, so the looper runs until one is
			// scheduled.
			Host.idleUntil(() -> shadowOf(alarms).peekNextScheduledAlarm() != null);
			assertEquals(NNAppWidgetProvider.UPDATE_PERIOD, shadowOf(alarms).peekNextScheduledAlarm().getIntervalMs());
			new NNAppWidgetProvider().onDisabled(context);
			// Disabling must leave no scheduled alarm at all.
			assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		} finally {
			server.stop();
		}
	}
}
