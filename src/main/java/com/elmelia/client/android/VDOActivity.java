/*
 * Hosts one ad at a time. onCreate checks initialization, takes a static lock and builds an
 * AdDisplayHelper for the ad code in the intent extras. The lifecycle and input callbacks then
 * forward to that helper, and most of them just finish the activity when there is no helper.
 * finish reports a shown ad through VDO when the helper holds one, and onDestroy tears the helper
 * down and frees the lock.
 */
package com.elmelia.client.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Activity that displays pre-app and in-app ads through an ad helper.
 */
public class VDOActivity extends Activity {
	/**
	 * Static, so it is shared by every instance: only one ad activity may run at a time. It is
	 * released in onDestroy when a helper exists, and at once when onCreate makes none.
	 */
	private static AtomicBoolean adLock= new AtomicBoolean(false); // Lock on Activity to prevent same activity to be created
	protected AdHelper helper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		VDOLogger.logger.debug(this, "Activity onCreate()");

	    // finish does not end onCreate, so the else branch is what keeps the setup below from
	    // running.
	    if (!VDO.isInitialized(getApplicationContext())) {
	    	VDOLogger.logger.warn(this, "VDO needs to be initialized prior to creating this activity");
	    	finish();
	    }else {
			// Requires the intent to carry extras with an Integer under "vik_adType"; a missing
			// value unboxes to a NullPointerException at the switch.
			Integer adType = (Integer) getIntent().getExtras().get("vik_adType");
			String demoType = (String) getIntent().getExtras().get("demo_type");
			String apiKey = VDO.getApiKey(getApplicationContext());
			VDOLogger.init(getApplicationContext());
			VDOInitializer.initialize(getApplicationContext(),apiKey);
			// getAndSet tests and takes the lock in one atomic step, so two activities created
			// together cannot both win it.
			boolean alreadyLocked=adLock.getAndSet(true);
			if(alreadyLocked){
			    // The lock stays set here because it belongs to the activity that already holds
			    // it.
			    VDOLogger.logger.debug(this, "Sorry!!! LOCK IS NOT AVAILABLE");
				finish();
			}else{
			
				switch (adType) {
					case 44289:
						helper= new AdDisplayHelper(this,AdType.preapp,demoType);
						break;
					case 44290:
						helper= new AdDisplayHelper(this,AdType.inapp,demoType);
						break;
					// These codes finish without building a helper, and the null check below then
					// releases the lock.
					case 44291:
					case 44292:
						finish();
						break;
					case 44293:
						finish();
						break;
					// The default case releases the lock itself and returns, skipping the helper
					// check.
					default:
				    	VDOLogger.logger.warn(VDOActivity.this,"Unrecognized onCreate intent");	
				    	adLock.set(false);
				    	finish();
					return;
				}
				// Releasing the lock here covers every case that built no helper, because
				// onDestroy frees it only when a helper exists.
				if(helper==null){
					adLock.set(false);
					finish();
				}else{
					helper.create();
				}
			}
	    }
	}
		
	@Override
	protected void onStart() {
	    super.onStart();
		VDOLogger.logger.debug(VDOActivity.this, "Activity onStart()");
		if(helper==null){
		    finish();
		}else{
			helper.start();
		}
	}

	@Override
	protected void onPause() {
	    super.onPause();
	    if(helper==null){
	    	finish();
	    }else{
			VDOLogger.logger.debug(this, "Activity onPause()");
	    }	
	}

	@Override
	protected void onStop() {
	    super.onStop();
		VDOLogger.logger.debug(this, "Activity onStop()");
		if(helper==null){
		    finish();
		}else{
			helper.stop();
		}
	}

	@Override
	protected void onResume() {
	    super.onResume();
		VDOLogger.logger.debug(this, "Activity onResume()");
		if(helper==null){
		    finish();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Without a helper the key is reported as unhandled by returning false.
		if(helper==null){
			finish();
			 return false;
		}else{    	
			return helper.handleKeyDown(keyCode, event);
		}

	}

	@Override
	public void onUserLeaveHint() {
	    if(helper==null){
	    	finish();
	    }
	}

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    
		VDOLogger.logger.debug(this, "ACTIVITY is being detroyed");
		if(helper!=null){
			helper.destroy();
			// Clearing the helper makes the later finish and other callbacks take their no-helper
			// paths instead of using a destroyed helper.
			helper=null;
	        adLock.set(false);
		}
	}

	@Override
	public void finish() {
		// Only a helper holding an ad reports it, and the code passed to adShown matches the one
		// that chose that ad type in onCreate.
		if(helper!=null && helper.getAd()!=null){
			if(helper.getAdType()==AdType.preapp){
				VDO.adShown(44289);
			}else if(helper.getAdType()==AdType.inapp){
				VDO.adShown(44290);
			}
		}
	    super.finish();
	}

	@Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
	    if(helper==null){
	    	finish();
	   	 	dialog=null;
		}else{    	
			dialog= helper.createDialog(id);
		}
    	return dialog;
    }	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		VDOLogger.logger.debug(this,"FINISING ACTIVITY requestCOde = " + requestCode+"\tresultCOde = " + resultCode);
	    if(helper==null){
	    	finish();
		}
    }	
}
