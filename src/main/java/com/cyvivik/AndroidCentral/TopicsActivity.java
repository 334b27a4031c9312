/*
 * Reads the topics array of the settings document and sorts it by rank. Each tag becomes a row
 * that opens SearchActivity with the tag as its keyword extra.
 */
package com.cyvivik.AndroidCentral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.Selectable;
import com.cyvivik.AndroidCentral.support.TabMenuBar;
import com.cyvivik.AndroidCentral.support.TopicData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The document's topics by rank; a topic opens the search for its tag.
 */
public class TopicsActivity extends NNActivity
{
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
    LinearLayout content = initScreen(getString(R.string.label_topics),TabMenuBar.Tabs.TOPICS_TAB);
    List<TopicData> topics = new ArrayList<TopicData>();
    JSONArray list = mSettings.getDocument().optJSONArray("topics");
    // A missing topics array gives an empty list.
    for (int i = 0;(list != null) && (i < list.length());i++)
    {
      JSONObject item = list.optJSONObject(i);
      TopicData topic = new TopicData();
      topic.tag = item.optString("tag");
      // A missing rank reads as 0 and sorts first.
      topic.rank = item.optInt("rank");
      topics.add(topic);
    }
    Collections.sort(topics,new Comparator<TopicData>()
    {
      // Sorts by ascending rank, so ranks 3, 1, 2 are shown as 1, 2, 3. Collections.sort is
      // stable, so equal ranks keep document order.
      public int compare(TopicData a,TopicData b) { return a.rank - b.rank; }
    });
    for (final TopicData topic : topics)
    {
      TextView row = (TextView)getLayoutInflater().inflate(R.layout.list_row,content,false);
      row.setText(topic.tag);
      new Selectable(row)
      {
        public void clickView(View v)
        {
          // SearchActivity runs the search as soon as it gets the keyword.
          startActivity(new Intent(TopicsActivity.this,SearchActivity.class).putExtra("keyword",topic.tag));
        }
      };
      content.addView(row);
    }
  }
}
