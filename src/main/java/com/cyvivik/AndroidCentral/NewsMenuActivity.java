package com.cyvivik.AndroidCentral;

import com.cyvivik.AndroidCentral.support.TabMenuBar;

/**
 * The section rows under the "menu" news tab.
 */
public class NewsMenuActivity extends NoticeNewsActivity
{
  @Override
  protected TabMenuBar.Tabs getTab()
  {
    // Only the highlighted tab differs from NoticeNewsActivity; the rows are the same.
    return TabMenuBar.Tabs.NEWS_MENU_TAB;
  }
}
