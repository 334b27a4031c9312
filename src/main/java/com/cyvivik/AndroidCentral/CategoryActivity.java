/*
 * Lists the previews of one section, named by the Category extra, on the shared screen layout.
 */
package com.cyvivik.AndroidCentral;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.cyvivik.AndroidCentral.support.ArticlePreview;
import com.cyvivik.AndroidCentral.support.NewsData;
import com.cyvivik.AndroidCentral.support.PreviewData;

/**
 * The stories of the section given as the Category extra.
 */
public class CategoryActivity extends NNActivity
{
  /**
   * Passed with every preview made here; SearchActivity passes 300.
   */
  public static final int SOURCE_ID = 200;
  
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
    String section = getIntent().getStringExtra("Category");
    // The section name becomes the title, and null stands where the other screens pass their tab.
    LinearLayout content = initScreen(section,null);
    ArticlePreview.init();
    for (PreviewData story : NewsData.instance().getSectionPreviews(section).articlePreviews)
    {
      content.addView(ArticlePreview.makePreview(this,story,section,content,SOURCE_ID));
    }
  }
}
