/*
 * Builds one row of a story list. makePreview inflates either the plain or the Twitter layout,
 * copies the position and section, attaches a click handler and fills the row through load. load
 * alternates backgrounds by position, records the row's story ID in the static mStoryMap, and
 * scales the headline, source, time, related-count and teaser text by the font multiplier from
 * Settings. Clicking a non-Twitter row looks up its story ID and opens ReaderActivity with the
 * story, source activity and section. init must run first, because load and the click handler use
 * the static Settings and NewsData it sets.
 */
package com.cyvivik.AndroidCentral.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.NNActivity;
import com.cyvivik.AndroidCentral.R;
import com.cyvivik.AndroidCentral.ReaderActivity;

import java.util.Date;
import java.util.WeakHashMap;

public class ArticlePreview extends LinearLayout {

	/**
	 * Shared by all previews and null until init runs.
	 */
	private static Settings mSettings;
	private static NewsData mNewsData;
	/**
	 * Set only by makePreview for sections whose name contains "Twitter". Such rows get
	 * auto-linked URLs, no source label and no click handler.
	 */
	private boolean mTwitter = false;
	private String mSection = null;
	private int mSrcActivity = 0;

	public static void init() {		
		mSettings = Settings.instance();
		mNewsData = NewsData.instance();
	}
	
	/**
	 * Maps each preview view to its story ID. Entries are added in load and read when the row is
	 * clicked, and go with their view.
	 */
	private static WeakHashMap<View, Long> mStoryMap = 
			new WeakHashMap<View, Long>();
		
	/**
	 * Row index from the PreviewData. It selects the background here and the balloon colour in
	 * BaloonLayout, which reads it from its parent.
	 */
	public Integer pos = 0;
	
	/**
	 * Order matters: mTwitter and mSection must be set before internalInit and load, because both
	 * branch on them. The layout root must be an ArticlePreview, or the cast throws.
	 */
	public static ArticlePreview makePreview(Activity context, 
			PreviewData previewData, String section, ViewGroup parent,
			int srcActivity) {
		ArticlePreview articlePreview;
		LayoutInflater inflater = 
			(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		if (section != null && section.contains("Twitter")) {
			articlePreview = 
					(ArticlePreview)inflater.inflate(R.layout.article_preview_twitter, parent, false);
			articlePreview.mTwitter = true;
			articlePreview.pos = previewData.pos;
			articlePreview.mSection = section;
		}
		else {
			articlePreview = (ArticlePreview)inflater.inflate(R.layout.article_preview, parent, false);
			articlePreview.pos = previewData.pos;
			articlePreview.mSection = section;
		}
		articlePreview.internalInit();
		articlePreview.load(previewData, srcActivity);
		return articlePreview;
	}

	/**
	 * Source activity code given to load and forwarded to ReaderActivity as source_id_extra.
	 */
	public int getSrcActivity() {
		return mSrcActivity;
	}
	
	public ArticlePreview(Context context) {
		super(context);
	}
	
	public ArticlePreview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Twitter rows get no Selectable, so nothing here opens the reader for them.
	 */
	private void internalInit() {
		if (!mTwitter) {
			
			new Selectable(this) {
	
				@Override
				public void clickView(View v) {
					// A view whose load never ran has no entry, so the click only logs.
					Long sid = mStoryMap.get(v);
					if(sid == null) {
						Log.e("PreviewListController.clickView", "NO STORY ID for article preview");
					}
					else {
						long storyID = sid.longValue();
						Intent readerActivity = new Intent(NNActivity.getLastSelected(), ReaderActivity.class);
						readerActivity.putExtra("story_id", storyID);						
						readerActivity.putExtra("source_id_extra", mSrcActivity);
						// Previews made with a null section send only the story and source IDs.
						// Otherwise the section name and its preview URL from NewsData are added.
						if (mSection != null) {
							readerActivity.putExtra("url", 
									mNewsData.getSectionPreviews(mSection).url);
							readerActivity.putExtra("section", mSection);
						}
						NNActivity.getLastSelected().startActivity(readerActivity);
					}
				}
			};
		}
	}

	/**
	 * Turns the age of date into a count plus a unit string, and integer division rounds down:
	 * 150000 ms gives 2 minutes, 5400000 ms gives 1 hour and 90000000 ms gives 1 day. A future
	 * date shows 0 minutes, and a null date gives an empty string.
	 */
	private String getTimeAgo(Date date) {
		String result = "";
		if (date == null) {
			return "";
		}
		Date curDate = new Date( System.currentTimeMillis() );
		
		long diff = curDate.getTime() - date.getTime();
		if (diff < 0) {
			result = "0 " + getResources().getString(R.string.time_minutes_ago);
		}
		else if (diff < DateUtils.MINUTE_IN_MILLIS) {
			result = diff / DateUtils.SECOND_IN_MILLIS + " " + getResources().getString(R.string.time_seconds_ago);
		}
		else if (diff < DateUtils.HOUR_IN_MILLIS) {
			result = diff / DateUtils.MINUTE_IN_MILLIS + " " + getResources().getString(R.string.time_minutes_ago);
		}
		else if (diff < DateUtils.DAY_IN_MILLIS) {
			result = diff / DateUtils.HOUR_IN_MILLIS + " " + getResources().getString(R.string.time_hours_ago);
		}
		else {
			result = diff / DateUtils.DAY_IN_MILLIS + " " + getResources().getString(R.string.time_days_ago);
		}
		return result;
	}
	
	private void load(PreviewData previewData, int srcActivity) {
		
		// Even positions get gradient1 and odd ones gradient2, so neighbouring rows alternate.
		if (previewData.pos % 2 == 0) {
			this.setBackgroundResource(R.drawable.gradient1);
			Log.i("----ID----par", Integer.toString(previewData.pos));		
		}
		else {
			Log.i("----ID----impar", Integer.toString(previewData.pos));
			this.setBackgroundResource(R.drawable.gradient2);
		}
		
		mSrcActivity = srcActivity;
		// Recorded before any text is filled, so the click handler can find this row's story.
		mStoryMap.put(this, previewData.storyID);

		float fontSizeMultiplier = mSettings.getFontMultiplier();
		
		// Terse sections hide the headline, and a null section is never terse.
		boolean terse = mSection == null ? false : mSettings.isTerseSection(mSection);
		
		// set article headline
		TextView articleText = (TextView)findViewById(R.id.article_headline);
		
		if (mTwitter) {
			articleText.setAutoLinkMask(Linkify.WEB_URLS);
		}
		
		if (!terse) {
			articleText.setVisibility(View.VISIBLE);
			articleText.setText(previewData.headline);
			articleText.setMaxLines(3);
			// getTextSize returns pixels, so scaling with COMPLEX_UNIT_PX multiplies the current
			// size: 30 px at multiplier 1.5 becomes 45 px. A second load on the same view would
			// scale it again.
			articleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleText.getTextSize() * fontSizeMultiplier);
		}
		else {
			articleText.setVisibility(View.GONE);
		}
		
		// set article source
		TextView articleSrc = (TextView)findViewById(R.id.article_src);
		
		// With bylines off, the source view keeps its layout text, and it is still shown unless
		// the row is a Twitter row.
		if (mSettings.showBylineSource()) {
			articleSrc.setText(previewData.source + " - ");
			articleSrc.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleSrc.getTextSize() * fontSizeMultiplier);
		}
		articleSrc.setVisibility(mTwitter ? View.GONE : View.VISIBLE);
		
		// set article time
		TextView articleTime = (TextView)findViewById(R.id.article_time);
		articleTime.setText(getTimeAgo(previewData.time));
		articleTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleTime.getTextSize() * fontSizeMultiplier);

		TextView articleMore = (TextView)findViewById(R.id.article_more);
		
		String moreString = "";
		
		// A count of zero or less leaves the label empty; a count of 4 gives " (4 " plus the more
		// label plus ")".
		if (previewData.relatedCount > 0) {
			moreString = " (" + previewData.relatedCount + " " +
				getResources().getString(R.string.label_more) + ")";
		}
		
		articleMore.setText(moreString);	
		articleMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleMore.getTextSize() * fontSizeMultiplier);
		
		// set article teaser text
		TextView articleTeaser = (TextView)findViewById(R.id.article_teaser);
		String teaser = previewData.teaser; 
		// The teaser appears only on rows without an image (imageID -1). Larger fonts get fewer
		// lines: one above 1.2, three below 0.9 and two otherwise.
		if (previewData.imageID == -1) {			
			articleTeaser.setText(teaser);
			articleTeaser.setTextSize(TypedValue.COMPLEX_UNIT_PX, articleTeaser.getTextSize() * fontSizeMultiplier);
			if (fontSizeMultiplier > 1.2) articleTeaser.setMaxLines(1);
			else if (fontSizeMultiplier < 0.9) articleTeaser.setMaxLines(3);
			else articleTeaser.setMaxLines(2);
		}
		else {
			articleTeaser.setText("");
		}
		
		// set article image
		
		if (previewData.imageID != -1 && mSettings.getThumbnails()) {
			// Loaded only when the row has an image and thumbnails are enabled. The last argument
			// tells loadImage whether the story has a non-empty movie URL.
			ImageView img = (ImageView)findViewById(R.id.article_thumbnail);
			mNewsData.loadImage(previewData.imageID, true, img, 
				previewData.movieUrl != null && previewData.movieUrl.length() > 0);
		}
		
		// An empty headline_font string keeps the layout's typeface; otherwise the font is loaded
		// from assets/fonts on every load.
		String headlineFont = getResources().getString(R.string.headline_font);
		if (headlineFont.length() > 0) {
			Typeface face = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + headlineFont);
			articleText.setTypeface(face);
		}

	}
}
