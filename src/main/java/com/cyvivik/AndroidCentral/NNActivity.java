/*
 * Base activity for the app's screens. Static fields record which instance was created and which
 * was resumed last, and that instance hosts the shared dialogs. onResume loads the shared Settings
 * once per activity and then calls init(), with a loading spinner counted so that overlapping
 * loads share one dialog. Ad placement helpers decide from string resources, orientation and
 * screen height where ads go. Localytics tagging does nothing unless the Localytics id resource is
 * non-empty. The back key goes to goBack(), which opens NoticeNewsActivity and finishes this
 * screen.
 */
package com.cyvivik.AndroidCentral;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Localytics.android.LocalyticsSession;
import com.cyvivik.AndroidCentral.support.AdView;
import com.cyvivik.AndroidCentral.support.Settings;
import com.cyvivik.AndroidCentral.support.TabMenuBar;

import java.util.HashMap;

public class NNActivity extends Activity
{
  public static final String TAG_PAGE_VIEW = "Page View";
  public static final String TAG_SEARCH    = "Search";
  public static final String TAG_CUSTOMIZE = "Customization";

  public static final String KEY_PAGE_NAME   = "Page Name";
  public static final String KEY_SPORT       = "Sport";
  public static final String KEY_STORY_TITLE = "Story Title";
  public static final String KEY_SHARE_METHOD= "Share Method";
  public static final String KEY_KEYWORD     = "Keyword";
  public static final String KEY_NUM_RESULTS = "Number of Results";
  public static final String KEY_TEAM        = "Team";
  public static final String VAL_HEADLINES   = "Headlines";
  public static final String VAL_STORY       = "Story";
  public static final String VAL_SEARCH      = "Search";
  public static final String VAL_CUSTOMIZE   = "Customize";
  
  public static final int VAR_AD_POSITION_BOTTOM = 1;
  public static final int VAR_AD_POSITION_LIST   = 2;
  
  /**
   * Static state is shared by every activity of this type. Writes to it go through the class lock,
   * so getLastSelected() and getLastCreated() see a consistent value.
   */
  private static HashMap<Class,Activity> mActive = new HashMap<Class,Activity>();
  private static NNActivity mLastCreated  = null;
  private static NNActivity mLastSelected = null;
  /**
   * The alert shown by showAlert() most recently, from any activity. It is kept so that a new
   * alert can cancel one still on screen.
   */
  private static AlertDialog mLastDlg = null;
  
  private AdView mAdView;
  
  private DialogInterface.OnClickListener mQuitListener;
  private ProgressDialog      mProgDlg;
  private String              mTextInput;
  private LocalyticsSession   mLocalyticsSession;
  
  protected boolean   mInit = false;
  protected Settings  mSettings = null;
  protected boolean   mAdFailed = false;
  /**
   * Counts startProgress() calls not yet matched by stopProgress(). The dialog closes only when
   * this count returns to zero.
   */
  int                 mProgCount = 0;
  
  /**
   * Set in onPause and cleared in onResume. Async callbacks such as the Settings handler check it
   * and skip UI work on a paused screen.
   */
  private boolean     mDead = false;
  private int         mAdPosition = VAR_AD_POSITION_BOTTOM;
  private Handler     mAdHandler = new Handler();
  private Runnable    mAdRunInit = new Runnable() { public void run() { initAdInternal(); } };
  private boolean     mLocalyticsEnabled = false;
  
  @Override 
  public void onCreate(Bundle icicle)
  { 
    super.onCreate(icicle);
    
    // The window feature must be requested before any content view is set, so it comes first,
    // ahead of any subclass layout work.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    mAdPosition = VAR_AD_POSITION_BOTTOM;
    
    synchronized(NNActivity.class)
    {
      mLastCreated = this;
    }
    
    mQuitListener = new DialogInterface.OnClickListener()
    { public void onClick(DialogInterface dlg, int which) { finish(); } };
        
    // Localytics is switched on only when the localytics_id resource is non-empty. Otherwise
    // mLocalyticsSession stays null and every tag method returns without touching it.
    String localyticsID = getResources().getString(R.string.localytics_id);
    if ((localyticsID != null) && (localyticsID.length() > 0))
    {
      setLocalyticsEnabled(true);
      mLocalyticsSession = new LocalyticsSession(getApplicationContext(), localyticsID);
      mLocalyticsSession.open();
      mLocalyticsSession.upload();
    }
  }
  
  @Override
  public void onStart()
  {
    super.onStart();
    // When title_font is empty, the layout's default typeface is kept. A screen with no main_title
    // view is skipped too.
    String titleFont = getString(R.string.title_font);
    if (titleFont.length() > 0)
    {
      TextView mainTitle = (TextView)findViewById(R.id.main_title);
      if (mainTitle != null)
      {
        Typeface face = Typeface.createFromAsset(getAssets(),"fonts/"+titleFont);
        mainTitle.setTypeface(face);
      }
    }
  }
    
  @Override
  public void onResume()
  {
    // This is cleared before initSettings() runs, so a Settings callback that arrives after this
    // point is handled and not ignored.
    setDead(false);
    Log.i("NNAcivity.onResume", "superclass inits");
    synchronized (NNActivity.class)
    {
      mLastSelected = this;
    }
    
    // Runs before super.onResume(). On the first resume it shows the loading spinner and either
    // calls init() at once or waits for the async Settings load.
    initSettings();
    super.onResume();
    
    if ((mAdView != null) && mAdView.isInit())
    {
      mAdView.resumeAds();
    }
  }

  @Override 
  public void onPause()
  {
    Log.i("NNAcivity.onPause", "superclass cleanup");
    // Resets the progress count, so a load still pending when the screen pauses leaves no spinner
    // behind. Its later stopProgress() finds the count at zero.
    clearProgress();
    setDead(true);
    if ((mAdView != null) && mAdView.isInit())
    {
      mAdView.pauseAds();
    }
    System.gc();
    if (getLocalyticsEnabled())
    {
      mLocalyticsSession.close();
    }
    super.onPause();
  }
  
  @Override
  public void onDestroy()
  {
    // Sends any events queued by the session at destroy time. The session itself was closed in
    // onPause.
    if (getLocalyticsEnabled())
    {
      mLocalyticsSession.upload();
    }
    super.onDestroy();
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent msg)
  {
    boolean consumed = false;
    
    // Back is always consumed here, so the platform's default finish does not run. goBack()
    // decides where the user lands.
    if (keyCode == KeyEvent.KEYCODE_BACK)
    {
      goBack();
      consumed = true;
    }
    else
    {
      consumed =  super.onKeyDown(keyCode,msg);
    }
    
    return consumed;
  }

  public void goBack()
  {
    Intent intent = new Intent(this, NoticeNewsActivity.class);
    startActivity(intent);
    finish();
  }
  
  public synchronized void setDead(boolean dead)
  {
    mDead = dead;
  }
  
  public synchronized boolean isDead()
  {
    return mDead;
  }
  
  public static synchronized NNActivity getLastSelected()
  {
    // Falls back to the last created activity when none has resumed yet, so dialog builders always
    // get a context once any instance exists.
    return mLastSelected != null ? mLastSelected : mLastCreated;
  }
  
  public static synchronized NNActivity getLastCreated()
  {
    return mLastCreated;
  }
  
  public synchronized void startProgress(String title,String msg)
  {
    startProgress(title,msg,false);
  }
  
  /**
   * A second call while the dialog is showing only retitles it. For example, start, start, stop
   * leaves the count at 1 and the dialog visible. A further stop closes it.
   */
  public synchronized void startProgress(String title,String msg,boolean hasBackButton)
  {
    if (mProgDlg != null)
    {
      mProgDlg.setTitle(title);
      mProgDlg.setMessage(msg);
    }
    else
    {
      mProgDlg = ProgressDialog.show(NNActivity.this,title,msg,true,hasBackButton);
    }
    mProgCount++;
  }
  
  public synchronized void stopProgress()
  {
    // The count never drops below zero, so extra stopProgress() calls after clearProgress() are
    // harmless.
    if (mProgCount > 0) mProgCount--;
    if ((mProgCount == 0) && (mProgDlg != null))
    {
      mProgDlg.cancel();
      mProgDlg = null;
    }
  }
  
  public synchronized void clearProgress()
  {
    mProgCount = 0;
    if (mProgDlg != null) mProgDlg.cancel();
    mProgDlg = null;
  }
  
  public synchronized boolean inProgress()
  {
    return mProgCount > 0;
  }
  
  public synchronized void addProgressListener(DialogInterface.OnDismissListener listener)
  {
    // With no load in progress, the listener runs at once with a null dialog argument. Listeners
    // must accept null.
    if (mProgCount == 0)
    {
      listener.onDismiss(null);
    }
    else
    {
      mProgDlg.setOnDismissListener(listener);
    }
  }
  
  public void showAlert(String title,String message,DialogInterface.OnClickListener retry)
  {
    synchronized (this)
    {
      clearProgress();
      // The dialog is built on the most recently resumed activity, so it appears on the visible
      // screen even when a background activity raises it. Quit still finishes this activity
      // through mQuitListener.
      AlertDialog.Builder dlg = new AlertDialog.Builder(NNActivity.getLastSelected())
                                      .setTitle(title)
                                      .setMessage(message)
                                      .setNegativeButton(getResources().getString(R.string.alert_quit),
                                          mQuitListener);
      if (retry != null)
      {
        dlg.setPositiveButton(getResources().getString(R.string.alert_retry),retry);
      }
      AlertDialog dialog = dlg.create();
      // Only one alert stays on screen across all activities. A pending alert is cancelled before
      // the new one is shown.
      if ((mLastDlg != null) && mLastDlg.isShowing()) mLastDlg.cancel();
      mLastDlg = dialog;
      dialog.show();
    }
  }
  
  public void showConnectionAlert(DialogInterface.OnClickListener retry)
  {
    showAlert(getResources().getString(R.string.error_connection),
                "There seems to be a problem connecting to the Server.",retry);
  }
  
  public void showDialog(String title,String msg)
  {
    showDialog(title,msg,null);
  }
  
  public void showDialog(String title,String msg,DialogInterface.OnClickListener listener)
  {
    AlertDialog.Builder dlg = new AlertDialog.Builder(NNActivity.getLastSelected())
                                    .setTitle(title)
                                    .setMessage(msg)
                                    .setNegativeButton(getResources().getString(R.string.button_ok),
                                        listener);
    dlg.show();
  }
  
  public String getTextInput()
  {
    return mTextInput;
  }
  
  public void showTextInputDlg(String title,String msg,
                               DialogInterface.OnClickListener okListener,
                               DialogInterface.OnClickListener cancelListener)
  {
    // The typed text is copied into mTextInput when OK is pressed, and cleared to "" on Cancel.
    // Callers read it through getTextInput() from inside their own listener, which runs after the
    // copy.
    final EditText textInput = new EditText(this);
    
    final DialogInterface.OnClickListener okL = okListener;
    final DialogInterface.OnClickListener cancelL = cancelListener;
    
    DialogInterface.OnClickListener innerOKListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        mTextInput = textInput.getText().toString();
        if (okL != null)
        {
          okL.onClick(dialog,which);
        }
      }
    };
    
    DialogInterface.OnClickListener innerCancelListener = new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int which)
      {
        mTextInput = "";
        if (cancelL != null)
        {
          cancelL.onClick(dialog,which);
        }
      }
    };
    
    AlertDialog.Builder dlg = new AlertDialog.Builder(this)
                                    .setTitle("Authorize Twitter")
                                    .setMessage("Please enter the PIN from Twitter")
                                    .setView(textInput)
                                    .setCancelable(false)
                                    .setPositiveButton("OK",innerOKListener)
                                    .setNegativeButton("Cancel",innerCancelListener);
    dlg.show();
  }
  
  public boolean isAdFeaturePresent()
  {
    // Feature flags are string resources that compare exactly to "true". Any other value,
    // including "True", turns the feature off.
    return getResources().getString(R.string.show_ads).equals("true");
  }
  
  public boolean fillStandardAdPosition()
  {
    // Ads fill the standard slot in portrait, or in landscape when the display is taller than 320
    // pixels.
    return isAdFeaturePresent() &&
           ((getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
               || (getResources().getDisplayMetrics().heightPixels > 320));
  }
  
  public boolean fillBottomAdPosition()
  {
    // The bottom slot is used when the position is bottom or the news tab style is "menu", under
    // the same orientation and height rule as the standard slot.
    return  isAdFeaturePresent() &&
            ((mAdPosition == VAR_AD_POSITION_BOTTOM)
                || getResources().getString(R.string.news_tab).equals("menu")) &&
            ((getResources().getConfiguration().orientation ==  Configuration.ORIENTATION_PORTRAIT)
                || (getResources().getDisplayMetrics().heightPixels > 320));
  }
  
  public boolean fillListAdPosition()
  {
    return  isAdFeaturePresent() &&
            (mAdPosition == VAR_AD_POSITION_LIST)
              && getResources().getString(R.string.news_tab).equals("default");
  }
  
  public boolean isThumbnailFeaturePresent()
  {
    return getResources().getString(R.string.show_thumbnails).equals("true");
  }
  
  public boolean isRelatedFeaturePresent()
  {
    return getResources().getString(R.string.related_feature).equals("true");
  }
  
  public boolean isShareFeaturePresent()
  {
    return getResources().getString(R.string.share_feature).equals("true");
  }
  
  public boolean isReaderTitlePresent()
  {
    return getResources().getString(R.string.reader_title).equals("true");
  }
  
  public boolean areReaderWebControlsPresent()
  {
    return getResources().getString(R.string.reader_web_controls).equals("true");
  }
  
  public void initSettings()
  {
    // mInit is set only by init(), so later resumes skip loading. A failed load leaves it false,
    // so the next resume or a retry tries again.
    if (!mInit)
    {
      startProgress(getResources().getString(R.string.label_loading),null);
      if (!Settings.isInit())
      {
        mSettings = Settings.initSettings(getApplicationContext(),new Handler()
        {
          public void handleMessage(Message msg)
          {
            synchronized (NNActivity.this)
            {
              // Synchronizing on the activity keeps this check and the UI work in one step against
              // setDead(). A paused screen drops the result, and its progress count was already
              // reset by onPause.
              if (!isDead())
              {
                // A message code of 0 means Settings loaded. Any other code shows the connection
                // alert, whose Retry runs initSettings() again and opens a fresh spinner.
                if (msg.what == 0)
                {
                  init();
                }
                else
                {
                  showConnectionAlert(new DialogInterface.OnClickListener()
                  {        
                    public void onClick(DialogInterface dialog, int which)
                    {
                      Log.i("NNActivity.initSettings","**** Retrying initSettings ****");
                      initSettings();
                    }
                  });
                }
                // Balances the startProgress() of this attempt, whether init() ran or the alert
                // was shown.
                stopProgress();
              }
            }
          }
        });
      }
      else
      {
        // Settings were already loaded by another component, so init() runs synchronously and the
        // spinner opens and closes at once.
        mSettings = Settings.instance();
        init();
        stopProgress();
      }
    }
  }
  
  public boolean getLocalyticsEnabled()
  {
    return mLocalyticsEnabled;
  }
  
  public void tagLocalyticsEvent(String tag)
  {
    if (mLocalyticsEnabled)
    {
      mLocalyticsSession.tagEvent(tag);
    }
  }
  
  public void tagLocalyticsEvent(String tag,HashMap<String,String> values)
  {
    if (mLocalyticsEnabled)
    {
      mLocalyticsSession.tagEvent(tag,values);
    }
  }
  
  public void tagLocalyticsCustomize(String sport,String team)
  {
    if (mLocalyticsEnabled)
    {
      HashMap<String,String> values = new HashMap<String,String>();
      // Only non-null arguments become event attributes. Passing null for both still tags an empty
      // Customization event.
      if (sport != null)
      {
        values.put(KEY_SPORT,sport);
      }
      if (team != null)
      {
        values.put(KEY_TEAM,team);
      }
      tagLocalyticsEvent(TAG_CUSTOMIZE,values);
    }
  }
  
  public void tagLocalyticsPageView(String pageName,String sport,String storyTitle,String shareMethod)
  {
    if (mLocalyticsEnabled)
    {
      HashMap<String,String> values = new HashMap<String,String>();
      if (pageName != null)
      {
        values.put(KEY_PAGE_NAME,pageName);
      }
      if (sport != null)
      {
        values.put(KEY_SPORT,sport);
      }
      if (storyTitle != null)
      {
        values.put(KEY_STORY_TITLE,storyTitle);
      }
      if (shareMethod != null)
      {
        values.put(KEY_SHARE_METHOD,shareMethod);
      }
      tagLocalyticsEvent(TAG_PAGE_VIEW,values);
    }
  }
  
  public void tagLocalyticsSearch(String keyword,String numResults)
  {
    if (mLocalyticsEnabled)
    {
      HashMap<String,String> values = new HashMap<String,String>();
      if (keyword != null)
      {
        values.put(KEY_KEYWORD,keyword);
      }
      if (numResults != null)
      {
        values.put(KEY_NUM_RESULTS,numResults);
      }
      tagLocalyticsEvent(TAG_SEARCH,values);
    }
  }
  
  protected void init()
  {
    // Subclasses override this to build their screen. They should call super so mInit is set and
    // Settings are not loaded again on the next resume.
    mInit = true;
  }
  
  /**
   * Fills the shared screen layout: the title, the screen's tab checked (null checks none), the
   * ad area when the bottom position is filled, and the page view tag. Returns the content list.
   */
  protected LinearLayout initScreen(String title,TabMenuBar.Tabs tab)
  {
    ((TextView)findViewById(R.id.main_title)).setText(title);
    if (tab != null)
    {
      ((TabMenuBar)findViewById(R.id.tab_bar)).setChecked(tab);
    }
    if (fillBottomAdPosition())
    {
      initAd();
    }
    tagLocalyticsPageView(title,null,null,null);
    return (LinearLayout)findViewById(R.id.content);
  }
  
  protected void initAd()
  {
    // With ads turned off by resource, mAdView stays null, so the pause and resume ad calls skip
    // it.
    if (isAdFeaturePresent())
    {
      mAdView = (AdView)findViewById(R.id.advertisement);
      mAdView.initAd(this);
    }
  }
  
  private void initAdInternal()
  {
    // Unlike initAd(), this does not check the ad feature flag, and it assumes the layout has an
    // advertisement view.
    mAdView = (AdView)findViewById(R.id.advertisement);
    mAdView.initAd(this);
  }
  
  protected void setLocalyticsEnabled(boolean enabled)
  {
    mLocalyticsEnabled = enabled;
  }
}
