/*
 * Application singleton. At startup it registers for C2DM pushes when enabled, creates the shared
 * Settings and NewsData, and starts comScore when both its id and secret resources are set. Static
 * helpers keep the last ten opened stories as two parallel JSON arrays of ids and headlines in
 * SharedPreferences, which feeds the home screen widget. A rotating index, shared by both getters,
 * selects which stored story the widget shows. getLocation() caches a coarse last-known location
 * for 15 minutes.
 */
package com.cyvivik.AndroidCentral;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.comscore.analytics.Census;
import com.google.android.c2dm.C2DMessaging;
import com.cyvivik.AndroidCentral.support.NewsData;
import com.cyvivik.AndroidCentral.support.Settings;
import com.cyvivik.AndroidCentral.support.VideoAd;

import org.json.JSONArray;

public class NNApplication extends Application
{
  public static final String PREF_LAST_STORY_IDS       = "last_story_id";
  public static final String PREF_LAST_STORY_HEADLINES = "last_story_headline";

  /**
   * 15 minutes in milliseconds, which is 900000.
   */
  private static final long LOC_UPDATE_PERIOD           = 15L*(1000L*60L);
  
  public static NNApplication mInstance;
  /**
   * The index of the story the widget shows. It is kept in memory only, so it restarts at 0 when
   * the process restarts.
   */
  private static int mWidgetIndex = 0;
  
  private NewsData    mNewsData;
  private Settings    mSettings;
  private Criteria    mLocCriteria;
  private Location    mLoc;
  private long        mLastLocUpdate = 0L;
  
  @Override
  public void onCreate()
  {
    // mInstance is set first so that static helpers such as getLocation() can use it during the
    // rest of startup.
    mInstance = this;
    super.onCreate();
    
    registerC2DM();
    
    mSettings = Settings.create(this);
    mNewsData = NewsData.create(this);
    VideoAd.init();
    
    mLocCriteria = new Criteria();
    mLocCriteria.setAccuracy(Criteria.ACCURACY_FINE);
    mLocCriteria.setPowerRequirement(Criteria.POWER_LOW);
    mLocCriteria.setAltitudeRequired(false);
    mLocCriteria.setBearingRequired(false);
    mLocCriteria.setSpeedRequired(false);
    mLocCriteria.setCostAllowed(true);
    
    String comscoreID = getResources().getString(R.string.comscore_id);
    String comscoreSecret = getResources().getString(R.string.comscore_secret);
    // comScore starts only when both resources are non-empty. Otherwise it is never notified.
    if ((comscoreID.length() > 0) && (comscoreSecret.length() > 0))
    {
      Census.getInstance().notifyStart(getApplicationContext(),comscoreID,comscoreSecret);
    }
  }
  
  @Override
  public void onTerminate()
  {
    super.onTerminate();
  }
  
  public static void setLastStory(Context context,long id,String headline)
  {
    SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs),
                                                           MODE_PRIVATE);
    try
    {
      String idListStr = prefs.getString(PREF_LAST_STORY_IDS,null);
      String headlineListStr = prefs.getString(PREF_LAST_STORY_HEADLINES,null);
      
      // A missing preference starts an empty list, and a malformed stored value throws into the
      // catch below, which leaves storage untouched.
      JSONArray idList = idListStr == null ? new JSONArray() : new JSONArray(idListStr);
      JSONArray headlineList = headlineListStr == null ? new JSONArray() :
        new JSONArray(headlineListStr);
      
      // At ten entries the oldest, at index 0, is dropped, keeping entries 1 to 9. For example,
      // ids a to j plus a new k become b to k. The two lists are trimmed separately but stay
      // aligned while they are written together.
      if (idList.length() >= 10)
      {
        JSONArray newIDList = new JSONArray();
        for (int i = 1;i < 10;i++)
        {
          newIDList.put(idList.get(i));
        }
        idList = newIDList;
      }
      if (headlineList.length() >= 10)
      {
        JSONArray newHeadlineList = new JSONArray();
        for (int i = 1;i < 10;i++)
        {
          newHeadlineList.put(headlineList.get(i));
        }
        headlineList = newHeadlineList;
      }
      
      
      for (int i = 0;i < idList.length();i++)
      {
        // An id already stored returns without writing, so the trimmed copies are discarded and
        // the stored order is unchanged.
        if (idList.optLong(i) == id)
        {
          return;
        }
      }
      idList.put(id);
      headlineList.put(headline);
      
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString(PREF_LAST_STORY_IDS,idList.toString());
      editor.putString(PREF_LAST_STORY_HEADLINES,headlineList.toString());
      editor.commit();
      // The widget is refreshed as soon as a new story is stored, which also advances the rotating
      // index.
      NNAppWidgetProvider.refreshData(context);
    }
    catch (Exception x)
    {
      Log.e("NNApplication.setLastStory","Problem updating widget");
    }
  }
  
  public static void rotateLastStory()
  {
    mWidgetIndex++;
  }
  
  public static long getLastStoryID(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs),
                                                           MODE_PRIVATE);
    long lastStoryID = -1L;
    
    try
    {
      // An empty default makes the JSONArray constructor throw when nothing is stored, so the
      // catch logs the error and -1 is returned.
      String idListStr = prefs.getString(PREF_LAST_STORY_IDS,"");
      JSONArray idList = new JSONArray(idListStr);
      
      if (idList.length() > 0)
      {
        // The index wraps to 0 when past the end. For example, with 3 ids and the index at 3, id 0
        // is read and the index becomes 0.
        if (mWidgetIndex > idList.length() - 1) mWidgetIndex = 0;
        lastStoryID = idList.getLong(mWidgetIndex);
      }
    }
    catch (Exception x)
    {
      Log.e("NNApplication.getLastStoryID","Problem fetching last story id");
    }
    
    return lastStoryID;
  }
  
  public static String getLastStoryHeadline(Context context)
  {
    SharedPreferences prefs = context.getSharedPreferences(context.getResources().getString(R.string.prefs),
                                                           MODE_PRIVATE);
    String headline = "";
    
    try
    {
      String headlineListStr = prefs.getString(PREF_LAST_STORY_HEADLINES,"");
      JSONArray headlineList = new JSONArray(headlineListStr);
      
      if (headlineList.length() > 0)
      {
        // The same shared index is wrapped against the headline list, which stays aligned with the
        // id list as long as both were written by setLastStory().
        if (mWidgetIndex > headlineList.length() - 1) mWidgetIndex = 0;
        headline = headlineList.getString(mWidgetIndex);
      }
    }
    catch (Exception x)
    {
      Log.e("NNApplication.getLastStoryID","Problem fetching last story id");
    }
    
    return headline;
  }
  
  public static Location getLocation()
  {
    long now = System.currentTimeMillis();
    // The location is refreshed when none is cached or more than LOC_UPDATE_PERIOD has passed. The
    // timestamp is updated even when no provider is found, so with a cached location the next
    // lookup waits another 15 minutes.
    if ((mInstance.mLoc == null) ||
        ((now - mInstance.mLastLocUpdate -LOC_UPDATE_PERIOD ) > 0L))
    {
      mInstance.mLastLocUpdate = now;
      LocationManager lmgr = (LocationManager)mInstance.getSystemService(Context.LOCATION_SERVICE);
      Criteria crit = new Criteria();
      crit.setAccuracy(Criteria.ACCURACY_COARSE);
      crit.setPowerRequirement(Criteria.POWER_LOW);
      crit.setAltitudeRequired(false);
      crit.setBearingRequired(false);
      crit.setSpeedRequired(false);
      crit.setCostAllowed(false);
      // Passing true lists only enabled providers. A null result keeps the previous cached
      // location, which may still be null.
      String provider = lmgr.getBestProvider(crit,true);
      if (provider != null)
      {
        mInstance.mLoc = lmgr.getLastKnownLocation(provider);
      }
    }
    return mInstance.mLoc;
  }
  
  private void registerC2DM()
  {
    try
    {
      if (Settings.useC2DM())
      {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.prefs),
                                                       MODE_PRIVATE);
        String registration = prefs.getString("c2dm_id",null);
        // Registration is requested only when no id is stored under "c2dm_id", so later starts
        // skip it once an id has been saved.
        if (registration == null)
        {
          C2DMessaging.register(this,"push-sender@mail.example");
        }
      }
    }
    catch( Exception x )
    {
      Log.e("NNApplication.registerC2DM","REGISTRATION FAILED", x);
    }
  }
  
  private void unregisterC2DM()
  {
    try
    {
      if (Settings.useC2DM())
      {
        SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.prefs),
                                                       MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The stored id is removed before unregistering, so the next start registers again even if
        // the unregister call fails.
        editor.remove("c2dm_id");
        editor.commit();
        C2DMessaging.unregister(this);
      }
    }
    catch (Exception x)
    {
      Log.e("NNApplication.registerC2DM","UNREGISTRATION FAILED", x);
    }
  }
}
