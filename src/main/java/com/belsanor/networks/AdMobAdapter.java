/*
 * Builds a banner AdView from a SmartContext and relays the view's listener events to the
 * NetworkAdapter callbacks. createAdView stores the context, builds the view either from the
 * Activity with a banner size or from a Context plus a FakeAttributeSet, fills an AdRequest with
 * keywords, birthday, gender and location, and starts the load. The adapter registers itself as
 * the AdListener, so later receive, failure and leave-application events are reported against the
 * stored smartContext, which each createAdView call overwrites.
 */
package com.belsanor.networks;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.belsanor.SmartContext;
import com.belsanor.util.LogUtil;

import java.util.Calendar;

public class AdMobAdapter extends NetworkAdapter implements AdListener {

	/**
	 * Set at the start of createAdView, before the listener is attached; the listener methods
	 * below hand it to the base-class callbacks.
	 */
	private SmartContext smartContext = null;
	@Override
	protected final boolean isSdkAvailable(){
		// Probes for the SDK by loading its AdView class; an Exception from the lookup, such as
		// ClassNotFoundException, yields false.
		try{
			Class.forName("com.google.ads.AdView");
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	@Override
	public final WrappedAdView createAdView(Activity activity, Context context, AttributeSet attrs, SmartContext smartContext){
		this.smartContext = smartContext;
		String apikey = smartContext.getNetworkApikey();

		AdView adView = null;
		// With an Activity the view gets the banner size and key directly; without one, the
		// attribute-set constructor is used with a FakeAttributeSet that overrides the adSize and
		// adUnitId lookups.
		if(activity!=null){
			adView = new AdView(activity, AdSize.BANNER, apikey);
		}else{
			adView = new AdView(context, new FakeAttributeSet(attrs, smartContext));
		}
		adView.setAdListener(this);

		AdRequest adRequest = new AdRequest();
		if(smartContext.hasKeywords()){
			String[] keywords = smartContext.getKeywords();
			for(String keyword: keywords)adRequest.addKeyword(keyword);
		}

		if(smartContext.hasAge()){
			try{
				// Subtracts the age from the current year, so age "30" gives the current year
				// minus 30, and appends the fixed suffix 0615; a non-numeric age throws
				// NumberFormatException, which is swallowed so no birthday is set.
				int yearOfBirth = Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(smartContext.getAge());
				adRequest.setBirthday(yearOfBirth+"0615");
			}catch(NumberFormatException exc){	}

		}

		if(smartContext.hasGender()){
			// Only the exact, case-sensitive string "male" maps to MALE; any other value,
			// including "Male", is sent as FEMALE.
			if(smartContext.getGender().equals("male"))
				adRequest.setGender(AdRequest.Gender.MALE);
			else
				adRequest.setGender(AdRequest.Gender.FEMALE);
		}
		
		if(smartContext.hasLocation()){
			adRequest.setLocation(smartContext.getLocation());
		}
		// Make a request to load an advertisement:
		adView.loadAd(adRequest);
		
		return new StdWrappedAdView(adView);
	}
	
	/**
	 * AttributeSet wrapper that overrides two lookups and delegates every other one to the wrapped
	 * set, falling back to the caller's default, 0 or null when that set is null.
	 */
	public final class FakeAttributeSet implements AttributeSet{
		final AttributeSet attrs;
		final SmartContext smartContext;
		protected FakeAttributeSet(AttributeSet delegateTo, SmartContext smartContext){
			this.attrs = delegateTo;
			this.smartContext = smartContext;
		}
		@Override
		public final boolean getAttributeBooleanValue(int index,
				boolean defaultValue) {
			return attrs!=null ? attrs.getAttributeBooleanValue(index, defaultValue) : defaultValue;
		}

		@Override
		public final boolean getAttributeBooleanValue(String namespace,
				String attribute, boolean defaultValue) {
			return attrs!=null ? attrs.getAttributeBooleanValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeCount() {
			return attrs!=null ? attrs.getAttributeCount() : 0;
		}

		@Override
		public float getAttributeFloatValue(int index, float defaultValue) {
			return attrs!=null ? attrs.getAttributeFloatValue(index, defaultValue) : defaultValue;
		}

		@Override
		public float getAttributeFloatValue(String namespace, String attribute,
				float defaultValue) {
			return attrs!=null ? attrs.getAttributeFloatValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeIntValue(int index, int defaultValue) {	
			return attrs!=null ? attrs.getAttributeIntValue(index, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeIntValue(String namespace, String attribute,
				int defaultValue) {
			// An adSize lookup, matched case-insensitively and in any namespace, is answered with
			// 1 instead of the wrapped set's value.
			if(attribute.equalsIgnoreCase("adSize")){
				LogUtil.debug(LogUtil.LOGTAG, getClass(), "getAttributeIntValue", "adSize=1");
				return 1;
			}
			return attrs!=null ? attrs.getAttributeIntValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeListValue(int index, String[] options,
				int defaultValue) {
			return attrs!=null ? attrs.getAttributeListValue(index, options, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeListValue(String namespace, String attribute,
				String[] options, int defaultValue) {
			return attrs!=null ? attrs.getAttributeListValue(namespace, attribute, options, defaultValue) : defaultValue;
		}

		@Override
		public String getAttributeName(int index) {
			return attrs!=null ? attrs.getAttributeName(index) : null;
		}

		@Override
		public int getAttributeNameResource(int index) {
			return attrs!=null ? attrs.getAttributeNameResource(index) : 0;
		}

		@Override
		public int getAttributeResourceValue(int index, int defaultValue) {
			return attrs!=null ? attrs.getAttributeResourceValue(index, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeResourceValue(String namespace, String attribute,
				int defaultValue) {
			return attrs!=null ? attrs.getAttributeResourceValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeUnsignedIntValue(int index, int defaultValue) {
			return attrs!=null ? attrs.getAttributeUnsignedIntValue(index, defaultValue) : defaultValue;
		}

		@Override
		public int getAttributeUnsignedIntValue(String namespace,
				String attribute, int defaultValue) {
			return attrs!=null ? attrs.getAttributeUnsignedIntValue(namespace, attribute, defaultValue) : defaultValue;
		}

		@Override
		public String getAttributeValue(int index) {
			return attrs!=null ? attrs.getAttributeValue(index) : null;
		}

		@Override
		public String getAttributeValue(String namespace, String name) {
			// An adUnitId lookup, matched case-insensitively, returns the network key from the
			// SmartContext, never the wrapped set's value; other names delegate or yield null.
			return name.equalsIgnoreCase("adUnitId") ? smartContext.getNetworkApikey() : attrs!=null ? attrs.getAttributeValue(namespace, name) : null;
		}

		@Override
		public String getClassAttribute() {
			return attrs!=null ? attrs.getClassAttribute() : null;
		}

		@Override
		public String getIdAttribute() {
			return attrs!=null ? attrs.getIdAttribute() : null;
		}

		@Override
		public int getIdAttributeResourceValue(int defaultValue) {
			return attrs!=null ? attrs.getIdAttributeResourceValue(defaultValue) : defaultValue;
		}

		@Override
		public String getPositionDescription() {
			return attrs!=null ? attrs.getPositionDescription() : null;
		}

		@Override
		public int getStyleAttribute() {
			return attrs!=null ? attrs.getStyleAttribute() : 0;
		}
		
	}

	/**
	 * Not forwarded; only receive, failure and leave-application events reach the base class.
	 */
	@Override
	public final void onDismissScreen(Ad arg0) {
		
	}

	@Override
	public final void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
		onAdFailedToLoad(smartContext);
	}

	/**
	 * Leaving the application is the only click signal this listener offers, so it is reported as
	 * an ad click.
	 */
	@Override
	public final void onLeaveApplication(Ad arg0) {
		onAdClicked(smartContext);
	}

	@Override
	public final void onPresentScreen(Ad arg0) {
		
	}

	@Override
	public final void onReceiveAd(Ad arg0) {
		onAdReceived(smartContext);
	}

}
