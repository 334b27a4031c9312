/*
 * Builds a horizontal bar of tab buttons, each tied to an activity class, and picks which tabs to
 * add from string resources at construction. _loaded records the Tabs value of each added button
 * in the same order as addView, so an index in _loaded is the child index that setChecked uses.
 * Every button reports to onCheckedChanged, which unchecks the others and asks the chosen button
 * to start its activity. TabButton draws its own button image, scaled by a density from Settings
 * and narrowed to one tab's share of the width.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.cyvivik.AndroidCentral.CustomizeActivity;
import com.cyvivik.AndroidCentral.NNActivity;
import com.cyvivik.AndroidCentral.NewsMenuActivity;
import com.cyvivik.AndroidCentral.NoticeNewsActivity;
import com.cyvivik.AndroidCentral.R;
import com.cyvivik.AndroidCentral.ReportPickerActivity;
import com.cyvivik.AndroidCentral.SearchActivity;
import com.cyvivik.AndroidCentral.TopicsActivity;

import java.util.Vector;

public class TabMenuBar extends LinearLayout implements CompoundButton.OnCheckedChangeListener{
	/**
	 * Runs parallel to the child list: entry i names the tab shown by child i, because each add
	 * below directly follows its addView.
	 */
	private Vector<Tabs> _loaded = new Vector<Tabs>();
	public enum Tabs {
		NEWS_TAB,
		NEWS_MENU_TAB,
		SEARCH_TAB,
		TOPICS_TAB,
		REPORT_TAB,
		CUSTOMIZE_TAB;
	}
	public TabMenuBar(Context context) {
		this(context, null);
	}

	public TabMenuBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TabButton newsTab, search, topics, reports, customize, menu;
		Resources rsrc = context.getResources();
		
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.menu_bkg);
		// The formatted news_tab string picks the first tab: "default" adds the news tab, "menu"
		// adds the news menu tab, and any other value adds neither.
		String newsTabRsrc = rsrc.getString(R.string.news_tab, "default");
		if (newsTabRsrc.equals("default")) {
			newsTab = new TabButton(context, R.drawable.news_tab, NoticeNewsActivity.class);
			addView(newsTab);
			newsTab.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.NEWS_TAB);
		} else if (newsTabRsrc.equals("menu")) {
			menu = new TabButton(context, R.drawable.news_tab, NewsMenuActivity.class);
			addView(menu);
			menu.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.NEWS_MENU_TAB);			
			
		}
		
		// Each optional tab appears only when its resource reads exactly "true"; the order of
		// these checks fixes the left-to-right order of the tabs.
		if (rsrc.getString(R.string.search_tab, "false").equals("true")) {
			search = new TabButton(context, R.drawable.search_tab, SearchActivity.class);
			// With FLAG_ACTIVITY_SINGLE_TOP, a search activity already at the top of the task is
			// reused rather than stacked.
			search.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			addView(search);			
			search.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.SEARCH_TAB);
		}
		if (rsrc.getString(R.string.topics_tab, "false").equals("true")) {
			topics = new TabButton(context, R.drawable.topics_tab, TopicsActivity.class);
			addView(topics);
			topics.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.TOPICS_TAB);
		}
		if (rsrc.getString(R.string.report_tab, "false").equals("true")) {
			reports = new TabButton(context, R.drawable.report_tab, ReportPickerActivity.class);
			addView(reports);
			reports.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.REPORT_TAB);
		}
		if (rsrc.getString(R.string.customize_tab, "false").equals("true")) {
			customize = new TabButton(context, R.drawable.customize_tab, CustomizeActivity.class);
			addView(customize);
			customize.setOnCheckedChangeListener(this);
			_loaded.add(Tabs.CUSTOMIZE_TAB);
		}
	}
	
	public void setChecked(Tabs item) {
		// A tab that was never added gives -1, and nothing is checked. Checking a button runs
		// onCheckedChanged, which navigates unless the context is already that tab's activity.
		int index = _loaded.indexOf(item);
		if (index >= 0 && index <= getChildCount()) {
			TabButton tab = (TabButton)getChildAt(index);
			tab.setChecked(true);
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The buttons share no RadioGroup, so exclusivity is enforced here; the unchecks below
		// call back with false and fall through this test.
		if (isChecked) {
			TabButton tab, selection;
			for (int i=0; i<getChildCount(); i++) {
				tab = (TabButton)getChildAt(i);
				if (!tab.equals(buttonView)) {
					tab.setChecked(false);
				}
			}
			selection = (TabButton)buttonView;
			selection.gotoActivity();
		}
	}
	
	class TabButton extends RadioButton {
		private Class _activity = null;
		private int _flags = 0;
		private int _resID = 0;
		private Drawable _updateDrawable = null;
		private Drawable _buttonDrawable = null;
		/**
		 * The framework's setButtonDrawable(int) resolves the resource and passes it to the
		 * override below, which stores it in _buttonDrawable. A weight of 1.0 on every tab splits
		 * the bar's width evenly.
		 */
		public TabButton(Context context, int resID, Class activity) {
			super(context);
			
			_activity = activity;
			_resID = resID;
			setButtonDrawable(_resID);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT, 
					1.0f);
			params.gravity = Gravity.CENTER;
			setLayoutParams(params);
		}
		
		public void setFlags(int flags) {
			_flags = flags;
		}
		
		public void gotoActivity() {
			// Returns when the hosting context's class is exactly the target class, so tapping the
			// current tab starts nothing.
			if (getContext().getClass().equals(_activity)) return;
	        Intent tab = new Intent(getContext(), _activity);
	        tab.setFlags(_flags);
	        getContext().startActivity(tab);
	     // Make sure the old activity closes down.
	        NNActivity.getLastSelected().finish();
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Draws only the button image and skips the superclass drawing. Height is the
			// intrinsic height times the Settings density; width is the canvas width over the
			// sibling count, e.g. 480 px over 4 tabs gives 120.
			if (_buttonDrawable != null) {
				int gravity = getGravity();
				int verticalGravity = gravity & Gravity.VERTICAL_GRAVITY_MASK;
				int buttonHeight = (int) (_buttonDrawable.getIntrinsicHeight()*Settings.instance().getDensity());
				int buttonBottom = 0;
				// Top or any other gravity leaves the image at y 0. Example: intrinsic 40 at
				// density 1.5 gives 60 px, so in an 80 px view centering starts at 10 and bottom
				// at 20.
				switch (verticalGravity) {
				case Gravity.BOTTOM:
					buttonBottom = getHeight() - buttonHeight;
					break;
				case Gravity.CENTER_VERTICAL:
					buttonBottom = (getHeight() - buttonHeight) / 2;
					break;
				}
				
				// Get the number of controls adjust the width so we get all the buttons in the display.
				ViewGroup parent = (ViewGroup)this.getParent();
				int numTabs = parent.getChildCount();
				
				_buttonDrawable.setBounds(0, buttonBottom, canvas.getWidth() / numTabs, buttonBottom+buttonHeight);
				_buttonDrawable.draw(canvas);
			}
		}
		
	    /**
	     * Set the button image to a given drawable.
	     * @param d The Drawable to use as the button image; {@code null} keeps the current image.
	     */
	    @Override
	    public void setButtonDrawable(Drawable d) {
	        // Detaching the old drawable stops it from invalidating this view; a null d keeps the
	        // current image and only refreshes state.
	        if (d != null) {
	            if (_buttonDrawable != null) {
	            	_buttonDrawable.setCallback(null);
	                unscheduleDrawable(_buttonDrawable);
	            }
	            d.setCallback(this);
	            d.setState(getDrawableState());
	            d.setVisible(getVisibility() == VISIBLE, false);
	            _buttonDrawable = d;
	            _buttonDrawable.setState(null);
	            // Minimum height uses the unscaled intrinsic height, while onDraw scales it by
	            // density.
	            setMinHeight(_buttonDrawable.getIntrinsicHeight());
	        }
	        refreshDrawableState();
	    }
	    

		@Override
		protected void drawableStateChanged() {
	        // Pushes pressed and checked state into the drawable so a state list shows the
	        // matching image.
	        if (_buttonDrawable != null) {
	            int[] myDrawableState = getDrawableState();

	            _buttonDrawable.setState(myDrawableState);

	            invalidate();
	        }
	    }
	    
	    
	    
	    @Override
	    protected boolean verifyDrawable(Drawable who) {
	        // Accepting _buttonDrawable lets its invalidate and scheduling calls reach this view.
	        return super.verifyDrawable(who) || who == _buttonDrawable;
	    }	    
	    
	}
}
