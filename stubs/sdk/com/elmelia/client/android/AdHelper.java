/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): what VDOActivity asks
 * of the helper that shows its ad. */
package com.elmelia.client.android;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;

public abstract class AdHelper {
	public abstract void create();
	public abstract void start();
	public abstract void stop();
	public abstract void destroy();
	public abstract boolean handleKeyDown(int keyCode, KeyEvent event);
	public abstract View getAd();
	public abstract AdType getAdType();
	public abstract Dialog createDialog(int id);
}
