/* Stand-in for the MdotM SDK's MdotMView (not served by any registry): a plain view showing the
 * network's name that loads an ad for MdotMManager's publisher id when it is created. */
package com.mdotm.android.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class MdotMView extends TextView {
	public interface MdotMActionListener {
		void adRequestCompletedSuccessfully(MdotMView view);
		void adRequestFailed(MdotMView view);
	}

	public MdotMView(Context context, final MdotMActionListener listener) {
		super(context);
		setText("MdotM");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(160, 0, 40));
		setGravity(Gravity.CENTER);
		final String id = MdotMManager.publisherId;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (id == null || id.isEmpty() || id.equals("0")) listener.adRequestFailed(MdotMView.this);
				else listener.adRequestCompletedSuccessfully(MdotMView.this);
			}
		});
	}
}
