/* Stand-in for the rest of the elmelia ad SDK (not served by any registry): a plain banner view
 * showing the network's name. */
package com.elmelia.client.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class VDOView extends TextView {
	public VDOView(Context context) {
		super(context);
		setText("Elmelia");
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.rgb(0, 70, 40));
		setGravity(Gravity.CENTER);
	}
}
