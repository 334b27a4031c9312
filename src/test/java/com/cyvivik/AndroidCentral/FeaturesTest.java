/*
 * Exercises the search, topics, report picker and customize screens, each opened through Host.open
 * against the local news server started by the rule. Rows are read from each screen's content list
 * by index and clicked. The intent each click starts is taken back with Host.next. The customize
 * test changes the shared Settings singleton and puts it back in a finally block, because later
 * tests read the same instance.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.Settings;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(HostRunner.class)
public class FeaturesTest {

	/**
	 * Starts the news server before each test and stops it after, so every screen here can load.
	 */
	@Rule
	public final ExternalResource newsServer = Host.newsServer();

	private static Intent intent(Class<?> activity) {
		return new Intent(RuntimeEnvironment.getApplication(), activity);
	}

	/**
	 * Assumes the row at index i is a plain TextView; a richer row would fail the cast.
	 */
	private static String row(LinearLayout list, int i) {
		return ((TextView) list.getChildAt(i)).getText().toString();
	}

	@Test
	public void searchFindsHeadlinesAndTeasersAndNothingForAnEmptyKeyword() throws Exception {
		// The uppercase keyword is expected to find three results, the same count AnalyticsTest
		// expects for lowercase tablet.
		LinearLayout content = Host.open(SearchActivity.class, intent(SearchActivity.class).putExtra("keyword", "TABLET"));
		// The search screen's content holds the keyword field at 0, the search button at 1 and the
		// result list at 2.
		LinearLayout results = (LinearLayout) content.getChildAt(2);
		assertEquals(3, results.getChildCount());
		((EditText) content.getChildAt(0)).setText("  ");
		content.getChildAt(1).performClick();
		assertEquals(0, results.getChildCount());
	}

	@Test
	public void topicsAreRankedAndOpenTheirSearch() throws Exception {
		LinearLayout topics = Host.open(TopicsActivity.class, null);
		// Rows are expected in ranking order: update, then tablet, then podcast.
		assertEquals("update", row(topics, 0));
		assertEquals("tablet", row(topics, 1));
		assertEquals("podcast", row(topics, 2));
		topics.getChildAt(1).performClick();
		// Host.next takes the intent the click started; it is null if the click started nothing.
		Intent search = Host.next();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("tablet", search.getStringExtra("keyword"));
	}

	@Test
	public void reportOpensTheReaderWithItsUrl() throws Exception {
		LinearLayout reports = Host.open(ReportPickerActivity.class, null);
		assertEquals("Weekly Report", row(reports, 0));
		reports.getChildAt(0).performClick();
		assertEquals("http://localhost:8642/pages/weekly.html", Host.next().getStringExtra("url"));
	}

	@Test
	@Config(qualifiers = "hdpi")
	public void customizedFontAndThumbnailsShapeTheRowsDrawnAfter() throws Exception {
		LinearLayout choices = Host.open(CustomizeActivity.class, null);
		RadioGroup sizes = (RadioGroup) choices.getChildAt(0);
		// The third size choice; the assertion below expects it to set a multiplier of 1.3.
		sizes.check(sizes.getChildAt(2).getId());
		((CheckBox) choices.getChildAt(1)).setChecked(false);
		try {
			LinearLayout stories = Host.open(CategoryActivity.class, intent(CategoryActivity.class).putExtra("Category", "Top Stories"));
			TextView headline = (TextView) stories.getChildAt(0).findViewById(R.id.article_headline);
			// 16 dp at density 1.5 and multiplier 1.3 is 31.2 px, checked to within 0.01.
			assertEquals(16 * 1.5f * 1.3f, headline.getTextSize(), 0.01);
			// Waits half a second so a thumbnail load, had it been started, would have landed
			// before the null check.
			Host.idleFor(500);
			assertNull(((ImageView) stories.getChildAt(0).findViewById(R.id.article_thumbnail)).getDrawable());
		} finally {
			// The singleton keeps these values across tests, so both are restored even when an
			// assertion fails.
			Settings.instance().setFontMultiplier(1.0f);
			Settings.instance().setThumbnails(true);
		}
	}
}
