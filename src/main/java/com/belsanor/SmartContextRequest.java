package com.belsanor;

import android.location.Location;

import com.belsanor.util.LogUtil;
import com.belsanor.util.SimpleParameterContainer;
import com.bramenia.HttpClientRequestable;
import com.bramenia.HttpClientUriRequest;
import com.bramenia.BrameNia;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Requests the smart contexts from the server and parses the response into SmartContext objects.
 */
@SuppressWarnings("hiding")
class SmartContextRequest implements HttpClientRequestable<ArrayList<SmartContext>> {
    /** Response entry holding the ad networks and their api keys */
    private static final String RESPONSEENTRY_NETWORKS = "adnetworks" ;
    
    /** Delimiter for a tag between a key and a value. */
    private static final String keyValueDelimiter = ":" ;
    /** Delimiter between entries in the value string. */
    private static final String entryDelimiter = "\t" ;
    /** Delimiter between single values in the value string. */
    private static final String valueDelimiter = ",";
    
    
    /**
     * Taken from the device context and copied into every parsed SmartContext.
     */
    private final String screenDimension ;
    

	private final static String rootUrl = "https://www.ads-backend.example/p" ;

	
	
	/** The URL for the create request */	
	private final String url ;

	
	
	/** Ids of the ad network SDKs which are present in the app.
	 * Only networks contained here are taken from the response.
	 */
	private final Set<Integer> availableAdNetworkSDKs;
	public boolean hasInvalidAPIKey = false ;
	
	
	
	
	/** Constructor for SmartContextRequest Object.
	 * Sets the fields of the object to the supplied values.
	 * @param udContext Contains the user and device data appended to the request url
	 * */
	protected SmartContextRequest(final UserDeviceContext udContext, final Set<Integer> availableAdNetworkSDKs) {
		this.availableAdNetworkSDKs = availableAdNetworkSDKs ;
		this.url = UserDeviceContext.extendUrlWithUserDeviceContext(rootUrl,  udContext);
		// "dsd" is the device-context key read for the screen dimension.
		this.screenDimension = udContext.get("dsd") ;
	}
	

	
	
    
	@Override
	public final HttpClient getHttpClient() {
		// Return global instance of HttpClient
		return BrameNia.getInstance();
	}

	@Override
	public final HttpUriRequest createHttpRequest() {
		return new HttpGet(url);
	}

	@Override
	public final ArrayList<SmartContext> processResponse(final InputStream is) {
		try {
			// Only the first line of the response is read; any further lines are ignored.
			final BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2048);

			ArrayList<SmartContext> smartContexts = null ;
    		String line = reader.readLine();

			// If response is not null process it
			if (line != null) {
				// check if the api key is ok
				if (line.indexOf("bad_api_key") > -1) {
					// The flag is set, yet parsing still goes on with the rest of the line.
					hasInvalidAPIKey = true ;
				}
    			
    			
				final SimpleParameterContainer lineEntries = processLine(line);
				
				
				final String lat = lineEntries.get("lat");
				final String lon = lineEntries.get("lon");
				Location location = null;
				if (lat != null && lon != null) {
					location = new Location("ADSWHIRL");
					// A malformed lat or lon throws NumberFormatException, which is not an
					// IOException, so it propagates out of processResponse.
					location.setLatitude(Double.parseDouble(lat));
					location.setLongitude(Double.parseDouble(lon));
				}
				
				String[] keywords = null;
				if (lineEntries.get("keywords") != null) {
					keywords = lineEntries.get("keywords").split(valueDelimiter);
					for (int i = 0; i < keywords.length; i++)
						keywords[i] = keywords[i].trim();
				}
				
				
				// Create one smart context per available network
				String[] networksStr = null;
				String[] networkApikeys = null;
				// With no adnetworks entry the result is null, which the mediator treats as a
				// failed attempt and retries.
				if (lineEntries.get("networkIds") != null && lineEntries.get("networkKeys") != null) {
					networksStr = lineEntries.get("networkIds").split(valueDelimiter) ;
					networkApikeys = lineEntries.get("networkKeys").split(valueDelimiter) ;
					
					smartContexts = new ArrayList<SmartContext>(networksStr.length);
					for (int x = 0; x < networksStr.length && networksStr[x].length() > 0; x++) {
						// Ids and keys are paired by index; both lists come from the same filtered
						// loop, so their lengths match. If every network was filtered out, the
						// one id is empty and no context is made.
						smartContexts.add(new SmartContext(
								Integer.parseInt(networksStr[x]),
								networkApikeys[x],
								keywords,
								lineEntries.get("age"),
								lineEntries.get("gen"),
								lineEntries.get("zip"),
								lineEntries.get("edu"),
								lineEntries.get("eth"),
								lineEntries.get("inc"),
								lineEntries.get("mar"),
								lineEntries.get("sex"),
								lineEntries.get("pol"),
								location,
								screenDimension
								));
					}
				}
			}
			return smartContexts;
		} catch (IOException e) {
			LogUtil.error(getClass(), "processResponse", "Error processing response from SMART request", e);
			return null;
		}
	}
	
	/** Returns a container with pairs of ParameterID - VALUES.
	 * @param line Line of the server response.
	 * @return Container with Param Key and String Value.
	 * */
	private final SimpleParameterContainer processLine(final String line) {
		// Entries are tab separated, for example "age:30\tgen:m".
		final String[] data = line.split(entryDelimiter);
		final SimpleParameterContainer entries = new SimpleParameterContainer();

		for (int i=0; i<data.length; i++) {
			processRawEntry(data[i], entries);
		} 

		return entries;
	}
	
	/**
	 * @param entry A single key-value pair delimited by ":" as received from the server.
	 * */
	private final void processRawEntry(final String entry, final SimpleParameterContainer params) {
		// Splitting on ':' keeps only the text between the first and second colons, so a value
		// that itself holds ':' gets cut short.
		final String[] keyValue = entry.split(keyValueDelimiter);
		
		if (keyValue.length >= 2 && keyValue[1].trim().length() != 0) {
			// The networks value holds "id|apikey" items separated by ","
			if (keyValue[0].equals(RESPONSEENTRY_NETWORKS)) {
				final String[] networks = keyValue[1].split(valueDelimiter) ;
				final StringBuilder networkIds = new StringBuilder() ;
				final StringBuilder networkKeys = new StringBuilder() ;
				
				for (int j=0; j< networks.length; j++) {
					
					// Each network item has the form "id|apikey"; the '|' is escaped because split
					// takes a regex.
					final String[] idAndKey = networks[j].split("\\|") ;
					// Only networks whose SDK is present are kept; an id that is not an integer
					// throws NumberFormatException.
					if (availableAdNetworkSDKs.contains(Integer.parseInt(idAndKey[0]))) {
						if( networkIds.length() > 0 ) networkIds.append(valueDelimiter) ;
						networkIds.append(idAndKey[0].trim()) ; // id
						if( networkKeys.length() > 0 ) networkKeys.append(valueDelimiter) ;
						networkKeys.append(idAndKey[1].trim()) ; // keys
					}
				}
				
				params.set("networkIds", networkIds.toString()) ;
				params.set("networkKeys", networkKeys.toString()) ;
				return;
			}
			params.set(keyValue[0], keyValue[1].trim());
		} else {
			LogUtil.warn(MediatorConstants.LOGTAG, getClass(), "processRawEntry", "Received empty value for '" + keyValue[0] + "'");
		}
		
		
	}
	
	@Override
	public final HttpClientUriRequest.HttpClientResponseListener getResponseListener() {
		return null;
	}

	@Override
	public final int getRequestType() {
		return 0;
	}

	@Override
	public final String getRequestUrl() {
		return url ;
	}

	@Override
	public final boolean useBufferedEntity() {
		return false;
	}
}
