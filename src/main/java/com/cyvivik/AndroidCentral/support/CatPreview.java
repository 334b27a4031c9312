/*
 * Shows one news section as a tile. load picks an alternating background from the section's place
 * in the settings list, then sets the title, thumbnail and a teaser line, and sizes the text by
 * font multiplier and screen density. Sections without a URL are summarised from their first
 * article preview. Sections with a URL show their description with the settings' last-modified
 * time. A click opens the reader for URL or one-story sections and the category list for all
 * others. init must run before load or a click, because both use the static Settings and NewsData.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.CategoryActivity;
import com.cyvivik.AndroidCentral.NNActivity;
import com.cyvivik.AndroidCentral.R;
import com.cyvivik.AndroidCentral.ReaderActivity;

import java.util.Date;

public class CatPreview extends LinearLayout {
	
	/**
	 * Base sizes in the unit used by TextView.setTextSize(float), scaled by font multiplier and
	 * density in load.
	 */
	private static final int HEADER_TEXT_SIZE = 18;
	private static final int TEASER_TEXT_SIZE = 12;

	private static Settings mSettings;
	private static NewsData mNewsData;
	
	public static void init() {		
		mSettings = Settings.instance();
		mNewsData = NewsData.instance();
	}
	
	public CatPreview(Context context) {
		super(context);
		internalInit();
	}
	
	public CatPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		internalInit();
	}
	
	/**
	 * Set by load and read by the click handler, which needs load to have run first.
	 */
	private SectionData mSectionData;

	public void load(SectionData sectionData) {
		
		// A section missing from the list gives -1, and -1 % 2 is -1 in Java, so it gets gradient2
		// like the odd positions.
		int pos = mSettings.getSectionList().indexOf(sectionData.section);
		if (pos % 2 == 0) {
			this.setBackgroundResource(R.drawable.gradient1);
		}
		else {
			this.setBackgroundResource(R.drawable.gradient2);
		}
		
		TextView articleText = (TextView)findViewById(R.id.article_headline);
		TextView articleTeaser = (TextView)findViewById(R.id.article_teaser);
		ImageView img = (ImageView)findViewById(R.id.article_thumbnail);
		
		articleText.setText(sectionData.section);

		// Only the exact values "left" and "right" are recognised; anything else centres the
		// title.
		String gravity = getResources().getString(R.string.cat_header_gravity);
		if (gravity.equals("left"))
			articleText.setGravity(Gravity.LEFT);
		else if (gravity.equals("right"))
			articleText.setGravity(Gravity.RIGHT);
		else
			articleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		
		// The section thumbnail is set first and may be replaced below by the first story's image.
		mNewsData.loadImage(sectionData.thumbnail, img);
		
		mSectionData = sectionData;
		
		String timestamp;
		
		// A null URL takes the summary from the section's stories, and get(0) needs at least one
		// article preview.
		if (sectionData.url == null) {	
			
			PreviewData previewData = sectionData.articlePreviews.get(0);
			
			timestamp =
				mSettings.isNoTimestamptSection(sectionData.section) ? "" : 
					getTimeAgo(previewData.time) + " - ";
	
			String teaser = "";
			
			if (mSettings.showBylineSource()) {
				teaser += previewData.source + " - ";
			}
			
			teaser += timestamp + previewData.teaser;
			
			articleTeaser.setText(teaser);
	
			if (previewData.imageID != -1 && mSettings.getThumbnails()) {				
				mNewsData.loadImage(previewData.imageID, true, img, 
					previewData.movieUrl != null && previewData.movieUrl.length() > 0);
			}
		}
		else {
			// Sections with a URL take their time from Settings' last-modified date instead of a
			// story.
			timestamp =
				mSettings.isNoTimestamptSection(sectionData.section) ? "" : 
					getTimeAgo(Settings.instance().getLastModified()) + " - ";
			
			articleTeaser.setText(timestamp + sectionData.desc);
		}
		float fontSizeMultiplier = mSettings.getFontMultiplier();
		
		// With multiplier 1.0 and density 1.5, the headline becomes 27 and the teaser 18.
		articleText.setTextSize(HEADER_TEXT_SIZE * fontSizeMultiplier * mSettings.getDensity());
		articleTeaser.setTextSize(TEASER_TEXT_SIZE * fontSizeMultiplier * mSettings.getDensity());
		
		String headlineFont = getResources().getString(R.string.headline_font);
		if (headlineFont.length() > 0) {
			Typeface face = Typeface.createFromAsset(getResources().getAssets(), "fonts/" + headlineFont);
			articleText.setTypeface(face);
		}
		
		// The line limit uses the combined factor: two lines above 1.2, four below 1.0, and
		// otherwise the layout's own limit stays.
		fontSizeMultiplier *= mSettings.getDensity();
		if (fontSizeMultiplier > 1.2) articleTeaser.setMaxLines(2);
		else if (fontSizeMultiplier < 1.0) articleTeaser.setMaxLines(4);

	}
	
	/**
	 * The click has three outcomes: a section with a URL opens the reader on that URL, a one-story
	 * section opens its first story, and any other section opens CategoryActivity. Both reader
	 * cases pass 100 as source_id_extra.
	 */
	private void internalInit() {
		
		new Selectable(this) {
			
			@Override
			public void clickView(View v) {
				if (mSectionData.url != null) {
					Intent readerActivity = new Intent(NNActivity.getLastSelected(), ReaderActivity.class);
					readerActivity.putExtra("url", mSectionData.url);
					readerActivity.putExtra("section", mSectionData.section);
					readerActivity.putExtra("source_id_extra", 100);
					NNActivity.getLastSelected().startActivity(readerActivity);
				}
				else if (mSettings.isOneStorySection(mSectionData.section)) {
					long storyID = mSectionData.articlePreviews.get(0).storyID;
					Intent readerActivity = new Intent(NNActivity.getLastSelected(), ReaderActivity.class);
					readerActivity.putExtra("story_id", storyID);
					readerActivity.putExtra("url", mNewsData.getSectionPreviews(mSectionData.section).url);
					readerActivity.putExtra("section", mSectionData.section);
					readerActivity.putExtra("source_id_extra", 100);

					NNActivity.getLastSelected().startActivity(readerActivity);
				}
				else {
					Intent i = new Intent(NNActivity.getLastSelected(), CategoryActivity.class);
					i.putExtra("Category", mSectionData.section);
					NNActivity.getLastSelected().startActivity(i);
				}
			}
		};
	}
	
	/**
	 * Returns the age of date as a rounded-down count and unit, so 7200000 ms gives 2 hours. A
	 * null date gives an empty string, and a future date gives the minutes string.
	 */
	private String getTimeAgo(Date date) {
		String result = "";
		
		if (date == null) {
			return "";
		}
		
		Date curDate = new Date( System.currentTimeMillis() );
		
		long diff = curDate.getTime() - date.getTime();
		
		if (diff < 0) {
			result = "O " + getResources().getString(R.string.time_minutes_ago);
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
}
