/*
 * Turns the news document held by Settings into section and story objects on each request, and
 * loads images from the news server into views. create builds the single instance, reading the
 * server URL and the play badge; instance returns null before create. Each image is fetched on its
 * own thread and handed to the main thread through a Handler.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.bramenia.HttpClientUriRequest;
import com.bramenia.HttpGetBitmap;
import com.cyvivik.AndroidCentral.R;

import java.io.IOException;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The sections and stories of the news document, and the images of the news server.
 */
public class NewsData {
	private static NewsData mInstance = null;

	private final String mServerUrl;
	private final Bitmap mPlayBadge;
	/**
	 * Bound to the main looper, so posted work runs on the thread where views may be changed.
	 */
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	private NewsData(Context context) {
		mServerUrl = context.getResources().getString(R.string.server_url);
		mPlayBadge = BitmapFactory.decodeResource(context.getResources(), R.drawable.play_badge);
	}

	public static synchronized NewsData create(Context context) {
		if (mInstance == null) mInstance = new NewsData(context);
		return mInstance;
	}

	public static synchronized NewsData instance() {
		return mInstance;
	}

	/** The section of that name with its stories, or null when the document has none. */
	public SectionData getSectionPreviews(String section) {
		JSONArray sections = Settings.instance().getDocument().optJSONArray("sections");
		for (int i = 0; sections != null && i < sections.length(); i++) {
			JSONObject s = sections.optJSONObject(i);
			// Sections are matched by exact name, and the first match wins.
			if (!s.optString("section").equals(section)) continue;
			SectionData data = new SectionData();
			data.section = section;
			// url stays null when absent, so a missing link can be told apart from an empty one.
			data.url = s.has("url") ? s.optString("url") : null;
			data.thumbnail = s.optString("thumbnail");
			data.desc = s.optString("desc");
			JSONArray stories = s.optJSONArray("stories");
			for (int j = 0; stories != null && j < stories.length(); j++) {
				JSONObject story = stories.optJSONObject(j);
				PreviewData p = new PreviewData();
				// pos is the story's index within its section, counting from 0.
				p.pos = j;
				p.storyID = story.optLong("story_id");
				p.headline = story.optString("headline");
				p.source = story.optString("source");
				// time is read as milliseconds since the epoch, and a missing value gives the
				// epoch itself.
				p.time = new Date(story.optLong("time"));
				p.relatedCount = story.optInt("related_count");
				p.teaser = story.optString("teaser");
				// -1 marks a story with no image, which ReaderActivity checks before loading one.
				p.imageID = story.optLong("image_id", -1);
				p.movieUrl = story.has("movie_url") ? story.optString("movie_url") : null;
				data.articlePreviews.add(p);
			}
			return data;
		}
		return null;
	}

	public void loadImage(String thumbnail, ImageView view) {
		// Null or empty thumbnail URLs are skipped, leaving the view unchanged.
		if (thumbnail != null && thumbnail.length() > 0) fetch(thumbnail, view, false);
	}

	public void loadImage(long imageID, boolean thumbnail, ImageView view, boolean movie) {
		// For id 42 as a thumbnail, this fetches server_url + Image?id=42&thumb=1.
		fetch(mServerUrl + "Image?id=" + imageID + "&thumb=" + (thumbnail ? 1 : 0), view, movie);
	}

	/** Fetches the image off the main thread and sets it on the main thread. */
	private void fetch(final String url, final ImageView view, final boolean movie) {
		new Thread(new Runnable() {
			public void run() {
				try {
					Bitmap bitmap = HttpClientUriRequest.startRequest(new HttpGetBitmap(url), "NewsData");
					// A null bitmap ends the thread without touching the view.
					if (bitmap == null) return;
					final Bitmap shown = movie ? withPlayBadge(bitmap) : bitmap;
					mMainHandler.post(new Runnable() {
						public void run() {
							view.setImageBitmap(shown);
						}
					});
				} catch (IOException e) {
					Log.w("NewsData.loadImage", "Image failed: " + url, e);
				}
			}
		}).start();
	}

	/** Lays the play badge over the middle of the image. */
	private Bitmap withPlayBadge(Bitmap bitmap) {
		// A mutable ARGB_8888 copy is needed because a Canvas only draws into mutable bitmaps.
		Bitmap badged = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		// Centres the badge, so a 40x40 badge on a 200x100 image lands at (80, 30).
		new Canvas(badged).drawBitmap(mPlayBadge, (badged.getWidth() - mPlayBadge.getWidth()) / 2f, (badged.getHeight() - mPlayBadge.getHeight()) / 2f, null);
		return badged;
	}
}
