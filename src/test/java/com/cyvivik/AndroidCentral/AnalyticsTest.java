/*
 * Checks the analytics the app writes to the log, read back by tag through ShadowLog. One test
 * opens the search and customize screens against the local news server. It expects nothing under
 * the Localytics tag while both are alive, then the page view, search and customization events
 * once both are destroyed. The other test expects application start to log once under comScore and
 * once under C2DM, and a stored c2dm_id to stop the C2DM logging on a second onCreate.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.cyvivik.AndroidCentral.support.Settings;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class AnalyticsTest {

	/**
	 * Message text of every entry logged under the tag, in logged order; an empty list when the
	 * tag has none.
	 */
	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
		return messages;
	}

	@Test
	public void screensTagTheirSessionWhichIsUploaded() throws Exception {
		NewsServer server = Host.startNewsServer();
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("keyword", "tablet");
			ActivityController<SearchActivity> search = Robolectric.buildActivity(SearchActivity.class, intent).setup();
			// Runs the main looper until the activity sets mInit, for up to 10 seconds, so its
			// search results are in before the next screen starts.
			Host.idleUntil(() -> search.get().mInit);
			ActivityController<CustomizeActivity> customize = Robolectric.buildActivity(CustomizeActivity.class).setup();
			Host.idleUntil(() -> customize.get().mInit);
			// The first child of the content list is the font-size radio group; checking its first
			// button is what yields the Small text event asserted below.
			RadioGroup sizes = (RadioGroup) ((LinearLayout) customize.get().findViewById(R.id.content)).getChildAt(0);
			sizes.check(sizes.getChildAt(0).getId());
			// Events are only expected to reach the log after the screens are torn down, so
			// nothing may show yet.
			assertTrue(logs("Localytics").isEmpty());
			search.pause().stop().destroy();
			customize.pause().stop().destroy();
			String uploaded = String.join("\n", logs("Localytics"));
			assertTrue(uploaded, uploaded.contains("androidcentral-localytics: Page View {Page Name=Search}"));
			// The two attributes may come in either order, so the pattern allows both; (?s) lets
			// .* run across the joined newlines.
			assertTrue(uploaded, uploaded.matches("(?s).*Search \\{(Keyword=tablet, Number of Results=3|Number of Results=3, Keyword=tablet)\\}.*"));
			assertTrue(uploaded, uploaded.contains("Customization {Sport=Small text}"));
		} finally {
			// Settings.instance() outlives the test, so the font multiplier changed by the radio
			// check is put back even on failure.
			Settings.instance().setFontMultiplier(1.0f);
			server.stop();
		}
	}

	@Test
	public void startNotifiesComScoreAndRegistersForPushOnce() {
		Context app = RuntimeEnvironment.getApplication();
		// These counts come from application start alone, since no activity has been built in this
		// test.
		assertEquals(1, logs("comScore").size());
		assertEquals(1, logs("C2DM").size());
		assertTrue(logs("C2DM").get(0).contains("push-sender@mail.example"));
		// commit writes the id synchronously, so the second onCreate below sees it.
		app.getSharedPreferences(app.getString(R.string.prefs), Context.MODE_PRIVATE).edit().putString("c2dm_id", "registered").commit();
		// Drops the start-up entries so only what the second onCreate logs is counted.
		ShadowLog.clear();
		((NNApplication) app).onCreate();
		assertTrue(logs("C2DM").isEmpty());
	}
}
