/*
 * Checks the reader screen, which shows a story by story_id or a page by url, against the local
 * news server. read builds the activity with the given extras and waits for mInit. The stored
 * helper then reads back what the screen put in the app's preferences. Opening a story records it
 * as the last story. Opening with no extras is expected to show that last story again. The last
 * test calls NNApplication.setLastStory directly to check the ten-entry list it keeps.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class ReaderTest {

	@Rule
	public final ExternalResource newsServer = Host.newsServer();

	/**
	 * Extras are copied onto an intent aimed at ReaderActivity; null gives an intent without
	 * extras.
	 */
	private static Activity read(Intent extras) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class);
		if (extras != null) intent.putExtras(extras);
		Activity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		Host.idleUntil(() -> ((NNActivity) reader).mInit);
		return reader;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The string stored under the key in the app's preference file, or null when there is none.
	 */
	private static String stored(String key) {
		Context c = RuntimeEnvironment.getApplication();
		return c.getSharedPreferences(c.getString(R.string.prefs), Context.MODE_PRIVATE).getString(key, null);
	}

	@Test
	public void storyIsShownStoredAndPlayable() throws Exception {
		Activity reader = read(new Intent().putExtra("story_id", 103L).putExtra("section", "Top Stories"));
		assertEquals("Video: first look at the keyboard dock", text(reader, R.id.reader_headline));
		assertTrue(text(reader, R.id.reader_byline).startsWith("Android Central - "));
		assertEquals("Top Stories", text(reader, R.id.main_title));
		// Opening story 103 records its id as a JSON array in the preferences.
		assertEquals("[103]", stored(NNApplication.PREF_LAST_STORY_IDS));
		// Story 103 has a video, so the play button starts VideoActivity with the movie address.
		reader.findViewById(R.id.reader_play).performClick();
		Intent video = Host.next();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("http://localhost:8642/video/dock.mp4", video.getStringExtra(VideoActivity.MOVIE_KEY));

		// With no extras the reader is expected to fall back to the last story stored above.
		Activity back = read(null);
		assertEquals("Video: first look at the keyboard dock", text(back, R.id.reader_headline));
		// Story 102 has no video, so its play button is hidden.
		assertEquals(View.GONE, read(new Intent().putExtra("story_id", 102L)).findViewById(R.id.reader_play).getVisibility());
	}

	@Test
	public void pageIsShownByUrlAndAnUnknownStoryIsTold() throws Exception {
		Activity page = read(new Intent().putExtra("url", "http://localhost:8642/pages/weekly.html"));
		WebView web = (WebView) page.findViewById(R.id.reader_web);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals("http://localhost:8642/pages/weekly.html", shadowOf(web).getLastLoadedUrl());

		// Story 999 is unknown, so the reader is expected to show a Story Not Found dialog.
		read(new Intent().putExtra("story_id", 999L));
		assertEquals("Story Not Found", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void lastStoriesKeepTheNewestTenWithoutDuplicates() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// Trace: twelve stories are added, then 12 again. Only the newest ten stay (3 to 12), and
		// the repeat of 12 neither adds a second entry nor replaces its headline "headline 12".
		for (int i = 1; i <= 12; i++) NNApplication.setLastStory(c, i, "headline " + i);
		NNApplication.setLastStory(c, 12, "again");
		assertEquals("[3,4,5,6,7,8,9,10,11,12]", stored(NNApplication.PREF_LAST_STORY_IDS));
		JSONArray headlines = new JSONArray(stored(NNApplication.PREF_LAST_STORY_HEADLINES));
		assertEquals(10, headlines.length());
		assertEquals("headline 12", headlines.getString(9));
	}
}
