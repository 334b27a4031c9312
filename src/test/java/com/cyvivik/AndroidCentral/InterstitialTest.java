/*
 * Checks when the reader screen shows an interstitial video ad, driven by the static VideoAd
 * settings and the AdWhirl rations. The first test sets the chance to certain and opens the reader
 * three times. It expects one ad on the first open, none on a second open within the timeout, and
 * the second ration's callback once the timeout is set to -1. The second test traces how the ad
 * chance grows per showAd call. Both reset the timeout and stop the server in finally blocks
 * because VideoAd's state is static.
 */
package com.cyvivik.AndroidCentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;

import com.adwhirl.AdWhirlManager;
import com.cyvivik.AndroidCentral.support.VideoAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class InterstitialTest {

	/**
	 * AdWhirlManager.rations is static, so rations set by one test are cleared here before they
	 * can reach the next.
	 */
	@After
	public void clearRations() {
		AdWhirlManager.rations.clear();
	}

	/**
	 * Counts INFO entries under the tag whose message contains the text; entries at other levels
	 * are ignored.
	 */
	private static int logged(String tag, String text) {
		int n = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.type == Log.INFO && item.msg.contains(text)) n++;
		}
		return n;
	}

	/**
	 * Opens story 101, waits for mInit, then runs the looper 100 ms more so the ad decision made
	 * on opening has landed.
	 */
	private static NNActivity reader() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderActivity.class).putExtra("story_id", 101L);
		NNActivity reader = Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
		Host.idleUntil(() -> reader.mInit);
		Host.idleFor(100);
		return reader;
	}

	@Test
	public void readerShowsTheRationsInterstitialOncePerTimeout() throws Exception {
		AdsTest.rations(R.string.adwhirl_interstitial_id, "Millennial_IS|;|mm-apid", "Mojiva_IS|;|not-a-site");
		VideoAd.init();
		// Lets the work started by VideoAd.init finish before the percentages are set, so init
		// cannot overwrite them.
		Host.idleFor(300);
		// With both the maximum and the current chance at 100, the test expects an ad to be shown
		// on the first open.
		VideoAd.setMaxPercent(100);
		VideoAd.setPercent(100);
		NewsServer server = Host.startNewsServer();
		try {
			long before = System.currentTimeMillis();
			reader();
			// One MMAdReturned entry means the first ration served the interstitial.
			assertEquals(1, ShadowLog.getLogsForTag("VideoAd.MMAdReturned").size());
			assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences(RuntimeEnvironment.getApplication().getString(R.string.prefs), 0)
					.getLong("video_ad_last_shown_key", 0) >= before);
			reader();
			assertEquals("within the timeout", 1, ShadowLog.getLogsForTag("VideoAd.MMAdReturned").size());
			assertEquals(0, logged("Mojiva callback", "end"));

			// With a timeout of -1 the third open expects an ad again, this time ending in the
			// Mojiva callback.
			VideoAd.setTimeout(-1);
			reader();
			assertEquals("a bad Mojiva id takes the defaults", 1, logged("Mojiva callback", "end"));
		} finally {
			VideoAd.setTimeout(VideoAd.DEFAULT_TIMEOUT);
			server.stop();
		}
	}

	@Test
	public void chanceRisesByTwentyUpToTheMaximum() throws Exception {
		NewsServer server = Host.startNewsServer();
		try {
			NNActivity reader = reader();
			// Timeout -1 keeps the last-shown time from holding back showAd.
			VideoAd.setTimeout(-1);
			VideoAd.setMaxPercent(50);
			// Trace from 0 with a maximum of 50: the first showAd gives 20, the second 40, and the
			// third stops at 50 instead of 60.
			VideoAd.setPercent(0);
			VideoAd ad = new VideoAd(reader);
			ad.showAd();
			assertEquals(20, VideoAd.getPercent());
			ad.showAd();
			ad.showAd();
			assertEquals(50, VideoAd.getPercent());
		} finally {
			VideoAd.setTimeout(VideoAd.DEFAULT_TIMEOUT);
			server.stop();
		}
	}
}
