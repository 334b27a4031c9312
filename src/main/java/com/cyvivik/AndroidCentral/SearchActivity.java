/*
 * Builds a keyword box, a button and a results list. A search scans every listed section's stories
 * for the keyword in the headline or teaser and adds a preview for each hit. A keyword extra, as
 * TopicsActivity sends, fills the box and searches at once.
 */
package com.cyvivik.AndroidCentral;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.cyvivik.AndroidCentral.support.ArticlePreview;
import com.cyvivik.AndroidCentral.support.NewsData;
import com.cyvivik.AndroidCentral.support.PreviewData;
import com.cyvivik.AndroidCentral.support.TabMenuBar;

/**
 * Finds the stories whose headline or teaser holds the typed keyword, or the keyword extra.
 */
public class SearchActivity extends NNActivity
{
  public static final int SOURCE_ID = 300;
  
  private EditText mKeyword;
  private LinearLayout mResults;
  
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.screen);
  }
  
  @Override
  protected void init()
  {
    super.init();
    LinearLayout content = initScreen(getString(R.string.label_search),TabMenuBar.Tabs.SEARCH_TAB);
    mKeyword = new EditText(this);
    mKeyword.setSingleLine();
    Button go = new Button(this);
    go.setText(R.string.label_search);
    go.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        search(mKeyword.getText().toString());
      }
    });
    mResults = new LinearLayout(this);
    mResults.setOrientation(LinearLayout.VERTICAL);
    content.addView(mKeyword);
    content.addView(go);
    content.addView(mResults);
    ArticlePreview.init();
    String keyword = getIntent().getStringExtra("keyword");
    if (keyword != null)
    {
      mKeyword.setText(keyword);
      search(keyword);
    }
  }
  
  private void search(String keyword)
  {
    // Old results are cleared first, so a blank keyword leaves the list empty.
    mResults.removeAllViews();
    // Matching ignores case and surrounding spaces, so " Phone " finds a headline containing
    // phone.
    String wanted = keyword.trim().toLowerCase();
    // A blank keyword is neither searched nor tagged.
    if (wanted.length() == 0) return;
    int found = 0;
    for (String section : mSettings.getSectionList())
    {
      for (PreviewData story : NewsData.instance().getSectionPreviews(section).articlePreviews)
      {
        if (story.headline.toLowerCase().contains(wanted) || story.teaser.toLowerCase().contains(wanted))
        {
          mResults.addView(ArticlePreview.makePreview(this,story,section,mResults,SOURCE_ID));
          found++;
        }
      }
    }
    // Tags the keyword as typed, with the hit count as a string.
    tagLocalyticsSearch(keyword,String.valueOf(found));
  }
}
