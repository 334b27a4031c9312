/*
 * Lists the reports array of the settings document as rows. Tapping one opens ReaderActivity on
 * its url, with its name as the title.
 */
package com.cyvivik.AndroidCentral;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.support.Selectable;
import com.cyvivik.AndroidCentral.support.TabMenuBar;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The document's reports; a report opens the reader with its url.
 */
public class ReportPickerActivity extends NNActivity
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
    LinearLayout content = initScreen(getString(R.string.label_reports),TabMenuBar.Tabs.REPORT_TAB);
    JSONArray reports = mSettings.getDocument().optJSONArray("reports");
    // A missing reports array gives an empty list rather than an error.
    for (int i = 0;(reports != null) && (i < reports.length());i++)
    {
      // final so that each row's click handler keeps its own report.
      final JSONObject report = reports.optJSONObject(i);
      TextView row = (TextView)getLayoutInflater().inflate(R.layout.list_row,content,false);
      row.setText(report.optString("name"));
      new Selectable(row)
      {
        public void clickView(View v)
        {
          Intent reader = new Intent(ReportPickerActivity.this,ReaderActivity.class);
          // With a url and no story_id, ReaderActivity loads the page in its WebView and shows
          // section as its title.
          reader.putExtra("url",report.optString("url"));
          reader.putExtra("section",report.optString("name"));
          startActivity(reader);
        }
      };
      content.addView(row);
    }
  }
}
