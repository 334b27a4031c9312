/* Stand-in for AdWhirl's AdWhirlLayout (not served by any registry): takes rations from its
 * AdWhirlManager and calls, by reflection, the method of the interface object that each names. */
package com.adwhirl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.RelativeLayout;

import com.adwhirl.obj.Ration;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class AdWhirlLayout extends RelativeLayout {
	private static final long ROTATION_DELAY_MS = 30000L;

	public interface AdWhirlInterface {
		void adWhirlGeneric();
	}

	public final AdWhirlManager adWhirlManager;
	private AdWhirlInterface adWhirlInterface;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable rotation = new Runnable() {
		public void run() {
			handle(adWhirlManager.getRation());
		}
	};

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
		adWhirlManager = new AdWhirlManager(new WeakReference<android.content.Context>(context), keyAdWhirl);
		adWhirlManager.fetchConfig();
		handler.post(rotation);
	}

	public void setAdWhirlInterface(AdWhirlInterface i) {
		adWhirlInterface = i;
	}

	public void rotateThreadedDelayed() {
		handler.removeCallbacks(rotation);
		handler.postDelayed(rotation, ROTATION_DELAY_MS);
	}

	public void rollover() {
		handle(adWhirlManager.getRollover());
	}

	private void handle(Ration ration) {
		if (ration == null || adWhirlInterface == null) return;
		String[] parts = ration.key.split("\\|;\\|", 2);
		try {
			Class<?> c = adWhirlInterface.getClass();
			Method m = parts.length > 1 ? c.getMethod(parts[0], String.class) : c.getMethod(parts[0]);
			m.setAccessible(true);
			if (parts.length > 1) m.invoke(adWhirlInterface, parts[1]);
			else m.invoke(adWhirlInterface);
		} catch (NoSuchMethodException e) {
			adWhirlInterface.adWhirlGeneric();
		} catch (Exception e) {
			Log.e("AdWhirl", "Failed to call " + ration.key, e);
		}
	}
}
