/*
 * Checks the home screen's start-up against a news server that is down and then up. Settings'
 * private static mInit is reset through reflection so the screen must load its settings again.
 * With no server running that load fails and a Connection Error dialog appears. Its negative
 * button finishes the activity. A second activity gets the same dialog, and the server is started
 * before Retry is clicked, so the section rows then fill the content list.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.CatPreview;
import com.cyvivik.AndroidCentral.support.Settings;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class NoticeNewsActivityTest {

	/**
	 * Text of the TextView with the given id inside a section row.
	 */
	private static String text(CatPreview row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void startShowsARowPerSectionAndRetriesAfterAConnectionError() throws Exception {
		// mInit is static and set by earlier loads, so it is forced false here to make the screen
		// load its settings again.
		Field loaded = Settings.class.getDeclaredField("mInit");
		loaded.setAccessible(true);
		loaded.set(null, false);

		NoticeNewsActivity quitter = Robolectric.buildActivity(NoticeNewsActivity.class).setup().get();
		// The load runs off the main thread, so the looper runs until the error dialog shows.
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Connection Error", shadowOf(alert).getTitle().toString());
		assertEquals("Retry", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The negative button is expected to quit: the activity must be finishing once the looper
		// has run.
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.idleFor(0);
		assertTrue(quitter.isFinishing());

		NoticeNewsActivity activity = Robolectric.buildActivity(NoticeNewsActivity.class).setup().get();
		// Waits for a dialog other than the first one, so the new activity's own error is the one
		// clicked.
		Host.idleUntil(() -> ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog() instanceof AlertDialog);
		// The server is started only now, so the first load has already failed and the retry below
		// can succeed.
		NewsServer server = Host.startNewsServer();
		try {
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			LinearLayout content = (LinearLayout) activity.findViewById(R.id.content);
			Host.idleUntil(() -> content.getChildCount() > 0);
			assertEquals(Settings.instance().getSectionList().size(), content.getChildCount());
			// One row per section, six in the data served.
			assertEquals(6, content.getChildCount());
			CatPreview top = (CatPreview) content.getChildAt(0);
			assertEquals("Top Stories", text(top, R.id.article_headline));
			// endsWith because the teaser carries a prefix before the story text.
			assertTrue(text(top, R.id.article_teaser).endsWith("The over-the-air update brings a faster browser and better battery life."));
			assertEquals("Web Extras", text((CatPreview) content.getChildAt(1), R.id.article_headline));
		} finally {
			server.stop();
		}
	}
}
