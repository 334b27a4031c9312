/*
 * SmartContext is an immutable value object pairing one ad network id and api key with optional
 * targeting values, a location and the screen dimension. The full constructor normalises gender
 * and fills a missing location from LocationCache; the two-argument constructor leaves every
 * targeting value null. Each has* method reports whether a value is set, and toUrlParameter turns
 * the set values into an encoded query string, while toString lists the fields for logging.
 */
package com.belsanor;

import android.location.Location;

import com.belsanor.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

/**	BelsaNor SmartContext: Advanced demographic data for mobile targeting applications and behavioural ad serving.
 * 
 * */
public final class SmartContext {

	/* Values */
	public static final String MALE = "male";
	public static final String FEMALE = "female";
	public static final String UNKNOWN = "unknown";
	
	
	/** Advertising networkId. */
	private final int networkId;
	
	/** The API key for the advertising network.  */
	private final String networkApikey;
	
	
	/* [ GENERAL ] */
	private final String[] keywords;
	/**
	 * Kept as the raw string from the caller; nothing here parses or range-checks it, so it is
	 * sent on unchanged.
	 */
	private final String age;
	private final String gender;
	private final String zipcode;
	/** Screen dimension of the device. */
	private final String screenDimension;
	
	
	/* [ ADV ] */
	private final String education;
	private final String ethnicity;
	private final String income;
	private final String marital;
	private final String sexualOrientation;
	private final String politicalOrientation;
	
	/** Geographic location. If the geographic location could not be obtained it is the last known location. */
	private final Location location;
	
	
	/** Constructor for SmartContext with given parameters. */
	protected SmartContext(final int networkId, final String apikey) {
		// Only the id and key are set here. Gender still ends up as UNKNOWN through the main
		// constructor. If this LocationCache read returns null, the main constructor reads the
		// cache a second time.
		this(
				networkId, 
				apikey, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				null, 
				LocationCache.getInstance().getLocation(), 
				null
		) ;
	}
	
	/** Constructor for SmartContext with given parameters. */
	protected SmartContext(final int networkId, final String networkApikey, final String[] keywords, final String age, final String gender, final String zipcode, final String education, final String ethnicity, final String income, final String marital, final String sexualOrientation, final String politicalOrientation, final Location location, final String screenDimension) {
		this.networkId = networkId;
		this.networkApikey = networkApikey ;
		
		// The array is stored as given, not copied, and getKeywords returns the same reference, so
		// changes to it by the caller show in later URL parameters.
		this.keywords = keywords;
		this.age = age;
		
		// process gender and standarize it into male, female, or unknown
		// because the server could return unexpected values
		if (gender == null) 
			this.gender = UNKNOWN ;
		else {
			// Only the first character is checked, so "Male" and "m" both map to MALE; an empty
			// gender string maps to UNKNOWN.
			final String lowerGender = gender.toLowerCase();
			if (lowerGender.startsWith("m"))
				this.gender = MALE;
			else if (lowerGender.startsWith("f")) 
				this.gender = FEMALE;
			else
				this.gender = UNKNOWN;
		}
		
		// Zipcode and every advanced value below may be null; each has* method tests for null
		// only, so an empty string still counts as set.
		this.zipcode = zipcode;
		this.education = education;
		this.ethnicity = ethnicity;
		this.income = income;
		this.marital = marital;
		this.sexualOrientation = sexualOrientation;
		this.politicalOrientation = politicalOrientation;
		
		
		// if no location could be resolved, then last known location will be used 
		if (location != null)
			this.location = location;
		else
			this.location = LocationCache.getInstance().getLocation();
			
		
		// Screen dimension is not checked or normalised, and neither toString nor toUrlParameter
		// outputs it; only getScreenDimension exposes it.
		this.screenDimension = screenDimension;
	}

	
	public final int getNetworkId() {
		return networkId;
	}
	
	public final String getNetworkApikey() {
		return networkApikey;
	}

	
	/**
	 * This is true only for a non-null array with at least one element. toUrlParameter depends on
	 * this check before it reads element 0.
	 */
	public final boolean hasKeywords() {
		return keywords != null && keywords.length > 0;
	}

	public final String[] getKeywords() {
		return keywords;
	}

	
	public final boolean hasAge() {
		return age != null;
	}

	public final String getAge() {
		return age;
	}

	
	/**
	 * This is always true, because the constructor always stores one of MALE, FEMALE or UNKNOWN.
	 */
	public final boolean hasGender() {
		return gender != null;
	}

	public final String getGender() {
		return gender;
	}

	
	public final boolean hasZipcode() {
		return zipcode != null;
	}

	public final String getZipcode() {
		return zipcode;
	}

	
	public final boolean hasEducation() {
		return education != null;
	}

	public final String getEducation() {
		return education;
	}

	
	public final boolean hasEthnicity() {
		return ethnicity != null;
	}

	public final String getEthnicity() {
		return ethnicity;
	}

	
	public final boolean hasIncome() {
		return income != null;
	}

	public final String getIncome() {
		return income;
	}

	
	public final boolean hasMarital() {
		return marital != null;
	}

	public final String getMarital() {
		return marital;
	}
	

	public final boolean hasSexualOrientation() {
		return sexualOrientation != null;
	}

	public final String getSexualOrientation() {
		return sexualOrientation;
	}

	
	public final boolean hasPoliticalOrientation() {
		return politicalOrientation != null;
	}

	public final String getPoliticalOrientation() {
		return politicalOrientation;
	}

	
	/**
	 * This can still be false when no location was passed and LocationCache had none either.
	 */
	public final boolean hasLocation() {
		return location != null;
	}

	public final Location getLocation() {
		return location;
	}



	public final String getScreenDimension() {
		return screenDimension;
	}

	
	
	/**
	 * Null fields print as the text null. The api key is included, so the output holds the key in
	 * plain text.
	 */
	public final String toString(){
		final StringBuilder builder = new StringBuilder();
		builder.append("<smartcontext ");

			builder.append("network=").append("'").append(getNetworkId()).append("'") ;
			builder.append(' ') ;
			builder.append("network-apikey=").append("'").append(getNetworkApikey()).append("'") ;
			builder.append(' ') ;
			builder.append("keywords=").append("'").append(Arrays.toString(getKeywords())).append("'") ;
			builder.append(' ') ;
			builder.append("age=").append("'").append(getAge()).append("'") ;
			builder.append(' ') ;
			builder.append("gender=").append("'").append(getGender()).append("'") ;
			builder.append(' ') ;

			builder.append("education=").append("'").append(getEducation()).append("'") ;
			
			builder.append(' ') ;
			builder.append("ethnicity=").append("'").append(getEthnicity()).append("'") ;
			
			builder.append(' ') ;
			builder.append("marital=").append("'").append(getMarital()).append("'") ;
			
			builder.append(' ') ;

			builder.append("income=").append("'").append(getIncome()).append("'") ;
			builder.append(' ') ;
			builder.append("sexOrientation=").append("'").append(getSexualOrientation()).append("'") ;
			builder.append(' ') ;
			builder.append("politicalOrientation=").append("'").append(getPoliticalOrientation()).append("'") ;
			
			builder.append(' ') ;
			builder.append("zipcode=").append("'").append(getZipcode()).append("'") ;
			builder.append(' ') ;
			builder.append("location=").append("'").append(getLocation()).append("'") ;
			

			new UserDeviceContext() ;
			
		builder.append(" />");
		
		return builder.toString();
	}
	
	
	/**
	 * Builds parameters with no leading separator, so callers prepend '&'. For example, id 7 with
	 * key "a b" starts the result as "network=7&network-apikey=a+b". On
	 * UnsupportedEncodingException, the text built so far is returned.
	 */
	protected final String toUrlParameter() {
		final StringBuilder builder = new StringBuilder() ;
		
		try {
			builder.append("network=").append(URLEncoder.encode(String.valueOf(getNetworkId()),"UTF-8"));
			// The api key must be non-null, since URLEncoder.encode throws NullPointerException on
			// a null string.
			builder.append("&network-apikey=").append(URLEncoder.encode(getNetworkApikey(), "UTF-8")) ;
			
			
			if (hasKeywords() ) {
				// Keywords are trimmed and joined with commas before encoding. For example, {" a",
				// "b "} becomes "a,b", which is sent as keywords=a%2Cb.
				final StringBuilder kwords = new StringBuilder(this.keywords[0].trim()) ;
				final String[] keywords = getKeywords() ;
				final int len = keywords.length ;
				for (int n = 1; n < len; n++) {
					kwords.append(',').append( keywords[n].trim() ) ;
				}
				builder.append("&keywords=").append( URLEncoder.encode( kwords.toString(), "UTF-8") );
			}
			
			if (hasAge())
				builder.append("&age=").append(URLEncoder.encode(getAge(), "UTF-8"));
			// Because hasGender is always true, every URL carries a gender value, unknown
			// included.
			if (hasGender())
				builder.append("&gender=").append(URLEncoder.encode(getGender(), "UTF-8"));
			
			if (hasEducation())
				builder.append("&education=").append(URLEncoder.encode(getEducation(), "UTF-8"));
			if (hasEthnicity())
				builder.append("&ethnicity=").append(URLEncoder.encode(getEthnicity(), "UTF-8"));
			if (hasMarital())
				builder.append("&marital=").append(URLEncoder.encode(getMarital(), "UTF-8"));

			if (hasIncome())
				builder.append("&income=").append(URLEncoder.encode(getIncome(), "UTF-8"));
			if (hasSexualOrientation())
				builder.append("&sexOrientation=").append(URLEncoder.encode(getSexualOrientation(), "UTF-8"));
			if (hasPoliticalOrientation()) 
				builder.append("&politicalOrientation=").append(URLEncoder.encode(getPoliticalOrientation(), "UTF-8"));
			
			if (hasZipcode())
				builder.append("&zipcode=").append(URLEncoder.encode(getZipcode(), "UTF-8"));
			// The location text comes ready-made from LocationCache.locationToHttpParam and is
			// appended without further encoding here.
			if (hasLocation()) 
				builder.append('&').append(LocationCache.locationToHttpParam(getLocation()));
			
		} catch (UnsupportedEncodingException e) {
			LogUtil.warn(MediatorConstants.LOGTAG, getClass(), "toUrlParameter", "Could not encode String", e);
		}
		
		return builder.toString();
	}
}
