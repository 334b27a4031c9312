/*
 * Checks the home section rows, the story rows of a category and the tab bar, each screen opened
 * through Host.open against the local news server. Rows are read by index and their views by id.
 * Thumbnails are read as bitmaps by their centre pixel. Each row click is checked by the intent
 * Host.next returns. Thumbnails load in the background, so each check of them first runs the
 * looper until the drawable appears.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.BaloonLayout;
import com.cyvivik.AndroidCentral.support.TabMenuBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(HostRunner.class)
public class ScreensTest {

	@Rule
	public final ExternalResource newsServer = Host.newsServer();

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Centre pixel of the view's background, or of its image when background is false; the
	 * drawable must be a BitmapDrawable or the cast fails.
	 */
	private static int pixel(View view, boolean background) {
		BitmapDrawable d = (BitmapDrawable) (background ? view.getBackground() : ((ImageView) view).getDrawable());
		Bitmap b = d.getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/**
	 * Intent for CategoryActivity with the section name under the Category extra.
	 */
	private static Intent category(String section) {
		return new Intent(RuntimeEnvironment.getApplication(), CategoryActivity.class).putExtra("Category", section);
	}

	@Test
	public void sectionRowsShowTheirSectionAndOpenIt() throws Exception {
		LinearLayout rows = Host.open(NoticeNewsActivity.class, null);
		// The first two rows are expected to have different background colours.
		assertEquals(0xFFF4F4F4, pixel(rows.getChildAt(0), true));
		assertEquals(0xFFDCE6F2, pixel(rows.getChildAt(1), true));
		// Row 1 is expected to show its age in days before the teaser.
		assertTrue(text(rows.getChildAt(1), R.id.article_teaser).matches("\\d+ days ago - Extra coverage of this week's phones and tablets"));
		assertEquals("The Editors - The keyboard slid out and the apps were few.", text(rows.getChildAt(5), R.id.article_teaser));
		ImageView thumbnail = (ImageView) rows.getChildAt(0).findViewById(R.id.article_thumbnail);
		// The thumbnail loads in the background, so the looper runs until it is set.
		Host.idleUntil(() -> thumbnail.getDrawable() != null);

		// Rows open different screens: row 1 a reader page by url, row 2 a reader story by id 104,
		// and row 0 the Top Stories list.
		rows.getChildAt(1).performClick();
		Intent web = Host.next();
		assertEquals(ReaderActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://localhost:8642/pages/extras.html", web.getStringExtra("url"));
		rows.getChildAt(2).performClick();
		assertEquals(104L, Host.next().getLongExtra("story_id", -1));
		rows.getChildAt(0).performClick();
		Intent list = Host.next();
		assertEquals(CategoryActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("Top Stories", list.getStringExtra("Category"));
	}

	@Test
	public void storyRowsFollowTheirSection() throws Exception {
		LinearLayout stories = Host.open(CategoryActivity.class, category("Top Stories"));
		View first = stories.getChildAt(0);
		assertEquals("Nexus update rolls out to every carrier", text(first, R.id.article_headline));
		// The byline ends in " - " and the time is expected in its own view.
		assertEquals("Android Central - ", text(first, R.id.article_src));
		assertTrue(text(first, R.id.article_time).endsWith("days ago"));
		// The first story is expected to show a count of three more stories.
		assertEquals(" (3 more)", text(first, R.id.article_more));
		// The first story has an empty teaser while the second has one.
		assertEquals("", text(first, R.id.article_teaser));
		assertEquals("A bright screen, a thin body and a price that undercuts the rest.", text(stories.getChildAt(1), R.id.article_teaser));
		ImageView plain = (ImageView) first.findViewById(R.id.article_thumbnail);
		ImageView movie = (ImageView) stories.getChildAt(2).findViewById(R.id.article_thumbnail);
		// Both thumbnails load in the background, so the looper runs until each has a drawable.
		Host.idleUntil(() -> plain.getDrawable() != null && movie.getDrawable() != null);
		// The movie thumbnail's centre pixel must be exactly the image's yellow; the message is
		// shown when it is not.
		assertEquals("no play badge", Color.rgb(255, 214, 0), pixel(movie, false));
		// A red component below 100 at the centre of the plain thumbnail.
		assertTrue(Color.red(pixel(plain, false)) < 100);

		first.performClick();
		Intent reader = Host.next();
		assertEquals(101L, reader.getLongExtra("story_id", -1));
		// A story click carries the story id, CategoryActivity.SOURCE_ID, the section and a url
		// extra.
		assertEquals(CategoryActivity.SOURCE_ID, reader.getIntExtra("source_id_extra", 0));
		assertEquals("Top Stories", reader.getStringExtra("section"));
		assertTrue(reader.hasExtra("url"));

		// Quick Hits rows hide their headline.
		View terse = Host.open(CategoryActivity.class, category("Quick Hits")).getChildAt(0);
		assertEquals(View.GONE, terse.findViewById(R.id.article_headline).getVisibility());
		// Twitter Feed rows start with a BaloonLayout and take no clicks.
		View tweet = Host.open(CategoryActivity.class, category("Twitter Feed")).getChildAt(0);
		assertTrue(((LinearLayout) tweet).getChildAt(0) instanceof BaloonLayout);
		assertFalse(tweet.isClickable());
	}

	@Test
	public void tabsStartTheirScreenAndBackGoesHome() throws Exception {
		// The content list's context is the activity, which is how the activity is reached here.
		NNActivity category = (NNActivity) Host.open(CategoryActivity.class, category("Editorial")).getContext();
		// Back on a category is expected to start the home screen and finish the category.
		category.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(NoticeNewsActivity.class.getName(), Host.next().getComponent().getClassName());
		assertTrue(category.isFinishing());

		NNActivity home = (NNActivity) Host.open(NoticeNewsActivity.class, null).getContext();
		TabMenuBar bar = (TabMenuBar) home.findViewById(R.id.tab_bar);
		// The home screen starts with its own tab, the first, checked.
		assertTrue(((RadioButton) bar.getChildAt(0)).isChecked());
		((RadioButton) bar.getChildAt(0)).setChecked(false);
		((RadioButton) bar.getChildAt(0)).setChecked(true);
		// Unchecking and checking the home tab again must start nothing.
		assertNull("its own tab starts nothing", Host.next());
		bar.setChecked(TabMenuBar.Tabs.SEARCH_TAB);
		Intent search = Host.next();
		assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
		// The search tab starts SearchActivity with FLAG_ACTIVITY_SINGLE_TOP as its only flag,
		// then unchecks home and finishes it.
		assertEquals(Intent.FLAG_ACTIVITY_SINGLE_TOP, search.getFlags());
		assertFalse(((RadioButton) bar.getChildAt(0)).isChecked());
		assertTrue(home.isFinishing());
	}
}
