/*
 * Offers three font sizes as radio buttons and a thumbnails checkbox. Their current values come
 * from mSettings, and each change is written back at once along with a Localytics tag.
 */
package com.cyvivik.AndroidCentral;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyvivik.AndroidCentral.support.TabMenuBar;

/**
 * The user's font size and thumbnails choices, kept by Settings for the rows drawn after.
 */
public class CustomizeActivity extends NNActivity
{
  /**
   * Index i of this array pairs with FONT_LABELS[i] and with radio button id i + 1.
   */
  private static final float[] FONT_MULTIPLIERS = {0.8f,1.0f,1.3f};
  private static final int[]   FONT_LABELS = {R.string.label_font_small,R.string.label_font_normal,
                                              R.string.label_font_large};
  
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
    LinearLayout content = initScreen(getString(R.string.label_customize),TabMenuBar.Tabs.CUSTOMIZE_TAB);
    RadioGroup sizes = new RadioGroup(this);
    for (int i = 0;i < FONT_MULTIPLIERS.length;i++)
    {
      RadioButton size = new RadioButton(this);
      // Ids run from 1 to 3, so checkedId - 1 indexes both arrays.
      size.setId(i + 1);
      size.setText(FONT_LABELS[i]);
      // This is an exact float match, so a stored multiplier that is not in the array leaves no
      // button checked.
      size.setChecked(FONT_MULTIPLIERS[i] == mSettings.getFontMultiplier());
      sizes.addView(size);
    }
    sizes.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      public void onCheckedChanged(RadioGroup group,int checkedId)
      {
        // For the large button, checkedId 3 gives index 2, so the multiplier becomes 1.3.
        mSettings.setFontMultiplier(FONT_MULTIPLIERS[checkedId - 1]);
        tagLocalyticsCustomize(getString(FONT_LABELS[checkedId - 1]),null);
      }
    });
    CheckBox thumbnails = new CheckBox(this);
    thumbnails.setText(R.string.label_thumbnails);
    thumbnails.setChecked(mSettings.getThumbnails());
    thumbnails.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    {
      public void onCheckedChanged(CompoundButton button,boolean checked)
      {
        mSettings.setThumbnails(checked);
        // Tags the checkbox label with on or off. The font slot is null here, just as the
        // thumbnail slot is null in the size tag.
        tagLocalyticsCustomize(null,getString(R.string.label_thumbnails) + (checked ? " on" : " off"));
      }
    });
    content.addView(sizes);
    content.addView(thumbnails);
  }
}
