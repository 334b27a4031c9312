package com.cyvivik.AndroidCentral.support;

import android.view.View;

/**
 * Makes a view clickable and hands its clicks to clickView.
 */
public abstract class Selectable {

	public Selectable(View view) {
		// Clickable and focusable together let a plain view take both touches and keyboard focus.
		view.setClickable(true);
		view.setFocusable(true);
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clickView(v);
			}
		});
	}

	public abstract void clickView(View v);
}
