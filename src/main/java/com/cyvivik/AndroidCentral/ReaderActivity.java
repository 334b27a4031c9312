/*
 * Shows a single story or web page. init finds the story by story_id, searching every listed
 * section, or else loads url in a WebView, and then shows a video ad. The story path fills the
 * headline, byline, teaser and image, plus a play button that opens VideoActivity.
 */
package com.cyvivik.AndroidCentral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.NewsData;
import com.cyvivik.AndroidCentral.support.PreviewData;
import com.cyvivik.AndroidCentral.support.SectionData;
import com.cyvivik.AndroidCentral.support.VideoAd;

import java.text.DateFormat;

/**
 * Shows the story given as story_id, or the page given as url. Opened with no extras, as
 * VideoActivity does on its way back, it shows what it showed last.
 */
public class ReaderActivity extends NNActivity
{
  /**
   * Static, so it is shared by every ReaderActivity and lives as long as the process.
   */
  private static Bundle mLastExtras = null;
  
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.reader);
  }
  
  @Override
  protected void init()
  {
    super.init();
    Intent intent = getIntent();
    if ((intent.getExtras() == null) && (mLastExtras != null))
    {
      // Restores the last extras only when the intent arrived without any.
      intent.putExtras(mLastExtras);
    }
    mLastExtras = intent.getExtras();
    long storyID = intent.getLongExtra("story_id",-1L);
    String url = intent.getStringExtra("url");
    String section = intent.getStringExtra("section");
    TextView title = (TextView)findViewById(R.id.main_title);
    title.setText(section != null ? section : getString(R.string.app_name));
    
    // -1 means no story_id was given; url is only looked at in that case.
    if (storyID != -1L)
    {
      PreviewData story = findStory(storyID);
      if (story == null)
      {
        showDialog(getString(R.string.error_story_title),getString(R.string.error_story));
        // Returning here also skips the video ad.
        return;
      }
      showStory(story,section);
    }
    else if (url != null)
    {
      WebView web = (WebView)findViewById(R.id.reader_web);
      web.setVisibility(View.VISIBLE);
      web.loadUrl(url);
      tagLocalyticsPageView(VAL_STORY,section,url,null);
    }
    new VideoAd(this).showAd();
  }
  
  private PreviewData findStory(long storyID)
  {
    // Searches every section in order, and the first story with the id wins.
    for (String section : mSettings.getSectionList())
    {
      SectionData data = NewsData.instance().getSectionPreviews(section);
      for (PreviewData story : data.articlePreviews)
      {
        if (story.storyID == storyID) return story;
      }
    }
    return null;
  }
  
  private void showStory(final PreviewData story,String section)
  {
    ((TextView)findViewById(R.id.reader_headline)).setText(story.headline);
    ((TextView)findViewById(R.id.reader_byline)).setText(story.source + " - " +
        DateFormat.getDateTimeInstance().format(story.time));
    ((TextView)findViewById(R.id.reader_teaser)).setText(story.teaser);
    // An empty movie_url counts as no movie.
    boolean movie = (story.movieUrl != null) && (story.movieUrl.length() > 0);
    if (story.imageID != -1L)
    {
      ImageView image = (ImageView)findViewById(R.id.reader_image);
      image.setVisibility(View.VISIBLE);
      // Loads the full-size image, badged with the play mark when there is a movie.
      NewsData.instance().loadImage(story.imageID,false,image,movie);
    }
    View play = findViewById(R.id.reader_play);
    // Hidden when there is no movie, so its click listener can't be reached.
    play.setVisibility(movie ? View.VISIBLE : View.GONE);
    play.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        Intent video = new Intent(ReaderActivity.this,VideoActivity.class);
        video.putExtra(VideoActivity.MOVIE_KEY,story.movieUrl);
        startActivity(video);
      }
    });
    // Records this story as the last one read, with its id and headline.
    NNApplication.setLastStory(this,story.storyID,story.headline);
    tagLocalyticsPageView(VAL_STORY,section,story.headline,null);
  }
}
