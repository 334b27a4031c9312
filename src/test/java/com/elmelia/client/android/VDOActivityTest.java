/*
 * Launches VDOActivity through Robolectric against the stub VDO SDK and checks which launches it
 * refuses, reading a refusal as the activity already finishing right after setup. The stub's
 * VDO.adShown writes an INFO line tagged VDO, so shown() reads from ShadowLog whether an ad was
 * recorded. The single test runs its steps in order, and each depends on the state the step before
 * leaves.
 */
package com.elmelia.client.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.TextView;

import com.cyvivik.AndroidCentral.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(HostRunner.class)
public class VDOActivityTest {

	/**
	 * setup() takes the activity through create, start and resume, so a refusal made in any of
	 * them already shows as isFinishing().
	 */
	private ActivityController<VDOActivity> start(int adType) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VDOActivity.class).putExtra("vik_adType", adType);
		return Robolectric.buildActivity(VDOActivity.class, intent).setup();
	}

	/**
	 * ShadowLog keeps every line logged so far in this test, so a match can come from any earlier
	 * step.
	 */
	private boolean shown(int adType) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VDO")) {
			if (item.type == Log.INFO && item.msg.equals("adShown " + adType)) return true;
		}
		return false;
	}

	@Test
	public void adIsShownOnceAtATimeAndRecordedWhenClosed() {
		VDO.initialize(null, RuntimeEnvironment.getApplication());
		assertTrue("not initialized", start(44289).get().isFinishing());

		VDO.initialize("api-key", RuntimeEnvironment.getApplication());
		ActivityController<VDOActivity> first = start(44289);
		TextView ad = (TextView) first.get().helper.getAd();
		assertTrue(ad.getText().toString().contains("preapp"));
		assertFalse(first.get().isFinishing());
		// The first activity is still open, so this second launch is expected to finish itself.
		assertTrue("a second ad while one runs", start(44290).get().isFinishing());

		// The stub helper handles only Back, so Menu must come back unhandled.
		assertFalse(first.get().onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(first.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(first.get().isFinishing());
		assertTrue(shown(44289));
		first.pause().stop().destroy();

		ActivityController<VDOActivity> inapp = start(44290);
		assertFalse(inapp.get().isFinishing());
		inapp.get().finish();
		assertTrue(shown(44290));
		inapp.pause().stop().destroy();

		assertTrue("unknown type", start(1).get().isFinishing());
		assertTrue(start(44291).get().isFinishing());
		// The refused launches above must not have taken the lock, or this launch would finish
		// too.
		assertFalse("the lock is free again", start(44289).get().isFinishing());
	}
}
