/*
 * Shows one CatPreview row per section in mSettings' section list, under the tab that getTab
 * returns. NewsMenuActivity reuses this screen with its own tab.
 */
package com.cyvivik.AndroidCentral;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.cyvivik.AndroidCentral.support.CatPreview;
import com.cyvivik.AndroidCentral.support.NewsData;
import com.cyvivik.AndroidCentral.support.TabMenuBar;

/**
 * The launcher: a row per section of the news document.
 */
public class NoticeNewsActivity extends NNActivity
{
  @Override
  public void onCreate(Bundle icicle)
  {
    super.onCreate(icicle);
    setContentView(R.layout.screen);
  }
  
  protected TabMenuBar.Tabs getTab()
  {
    return TabMenuBar.Tabs.NEWS_TAB;
  }
  
  @Override
  protected void init()
  {
    super.init();
    LinearLayout content = initScreen(getString(R.string.app_name),getTab());
    CatPreview.init();
    for (String section : mSettings.getSectionList())
    {
      // Inflated without attaching so it takes content's layout params, then added once its data
      // is loaded.
      CatPreview row = (CatPreview)getLayoutInflater().inflate(R.layout.cat_preview,content,false);
      row.load(NewsData.instance().getSectionPreviews(section));
      content.addView(row);
    }
  }
}
