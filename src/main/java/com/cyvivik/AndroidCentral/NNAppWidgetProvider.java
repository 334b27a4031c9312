/*
 * Home screen widget that shows one stored story headline at a time and opens it in ReaderActivity
 * when tapped. While any widget exists, a repeating alarm broadcasts FORCE_WIDGET_UPDATE, and
 * every update or forced broadcast calls refreshData(). Each refresh advances NNApplication's
 * rotating index, so successive refreshes step through the stored stories. Enabling loads
 * Settings, records the widget as enabled and starts the alarm. Disabling cancels the alarm and
 * clears the flag.
 */
package com.cyvivik.AndroidCentral;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.RemoteViews;

import com.cyvivik.AndroidCentral.support.Settings;

public class NNAppWidgetProvider extends AppWidgetProvider
{
  private static final String TAG             = "NNAppWidgetProvider";
  public  static final String FORCE_WIDGET_UPDATE = "com.cyvivik.AndroidCentral.FORCE_WIDGET_UPDATE";
  /**
   * Repeat interval of the refresh alarm, in milliseconds, which is 6 seconds.
   */
  public  static final long    UPDATE_PERIOD = 6000L;
  
  public static NNAppWidgetProvider mInstance;
  
  private int   mTestCount = 0;
  public  NNAppWidgetProvider()
  {
    // The platform creates a new receiver instance per broadcast, so this holds whichever instance
    // was built most recently.
    mInstance = this;
  }
  
  @Override
  public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
  {
    refreshData(context);
  }
  
  @Override
  public void onReceive(Context context,Intent intent)
  {
    // The superclass turns standard widget broadcasts into onUpdate, onEnabled and the other
    // callbacks. Only the custom alarm action is handled here.
    super.onReceive(context,intent);
    if (FORCE_WIDGET_UPDATE.equals(intent.getAction()))
    {
      refreshData(context);
    }
  }
  
  @Override
  public void onDeleted(Context context, int[] appWidgetIds)
  {
  }
  
  @Override
  public void onEnabled(Context context)
  {
    final Settings settings = Settings.create(context);
    final Context c = context;
    // The alarm starts only after Settings load with code 0. A failed load leaves the widget
    // without periodic refreshes.
    Settings.initSettings(context,new Handler() {
      public void handleMessage(Message msg) {
        if (msg.what == 0)
        {
          settings.setWidgetEnabled(true);
          startAlarm(c);
        }
      }
    });
  }
  
  @Override
  public void onDisabled(Context context)
  {
    final Settings settings = Settings.create(context);
    // The alarm is cancelled at once, before the async Settings load that clears the flag.
    cancelAlarm(context);
    Settings.initSettings(context,new Handler() {
      public void handleMessage(Message msg) {
        if (msg.what == 0)
        {
          settings.setWidgetEnabled(false);
        }
      }
    });
  }
  
  private void startAlarm(Context context)
  {
    synchronized (getClass())
    {
      // Cancelling first keeps exactly one repeating alarm even if onEnabled runs again. The first
      // broadcast fires 10 seconds from now, then every UPDATE_PERIOD.
      cancelAlarm(context);
      PendingIntent pendingIntent = getAlarmIntent(context);

      AlarmManager am = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE );
      am.setRepeating(AlarmManager.RTC,System.currentTimeMillis()+10000,
                      UPDATE_PERIOD,pendingIntent);
    }
  }
  
  private void cancelAlarm(Context context)
  {
    synchronized (getClass())
    {
      try
      {
        AlarmManager am = (AlarmManager)context.getSystemService( Context.ALARM_SERVICE );
        am.cancel(getAlarmIntent(context));
      }
      catch (Exception x)
      {
        Log.i("NNAppWidgetProvider.cancelAlarm","Error trying to cancel a widget update alarm");
      }
    }
  }
  
  private PendingIntent getAlarmIntent(Context context)
  {
    Intent alarm = new Intent(FORCE_WIDGET_UPDATE);
    // The same action and request code 0 give a matching PendingIntent each time, which is what
    // lets cancelAlarm() find the alarm set by startAlarm().
    return PendingIntent.getBroadcast(context,0,alarm,0);
  }
  
  static void refreshData(Context context)
  { 
    ComponentName provider = new ComponentName(context,NNAppWidgetProvider.class);
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(provider);
    long lastStoryID = -1;
    String headline;
    
    // The index advances before reading, so each refresh shows the next stored story. Both getters
    // wrap it back to 0 past the end of the list.
    NNApplication.rotateLastStory();
    lastStoryID = NNApplication.getLastStoryID(context);
    headline = NNApplication.getLastStoryHeadline(context);
    // With no stored stories, the id is -1 and the widgets are left unchanged. Otherwise every
    // widget shows the same story.
    if ((lastStoryID != -1) && (headline != null))
    {
      for (int widgetID : appWidgetIds)
      {
        Intent intent = new Intent(context,ReaderActivity.class);
        // unique data so each click intent is treated as distinct
        intent.setData(Uri.parse("custom://"+SystemClock.elapsedRealtime()));
        intent.putExtra("story_id",lastStoryID);
        intent.putExtra("source_id_extra", 400);
        PendingIntent pending = PendingIntent.getActivity(context,0,intent,0);
        
        RemoteViews views = new RemoteViews(context.getPackageName(),R.layout.nn_appwidget);
        views.setOnClickPendingIntent(R.id.widget,pending);
        views.setTextViewText(R.id.widget_headline,headline);
        appWidgetManager.updateAppWidget(widgetID,views);
      }
    }
  }
}
