package com.belsanor;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.belsanor.networks.NetworkAdapter;
import com.belsanor.util.LogUtil;
import com.belsanor.util.TheUncaughtExceptionHandler;
import com.bramenia.HttpClientRequestable;
import com.bramenia.HttpClientUriRequest;
import com.bramenia.BrameNia;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**	Mediates the smart contexts downloaded for the advertising networks.
 * 		Only one instance exists; it is obtained via getInstance().
 * 
 * */
final class Mediator {
	private static final String APIKEYS = "belsanor-keys";
    /**
     * Number of attempts requestSmartAdContext makes per refresh; each null response or
     * IOException uses one, so at most 5 requests are sent before failure is reported.
     */
    private static final int maxRecurringRequestsOnFail = 5 ;
    
    /** Max age of the smart contexts in milliseconds (20min). */
    private static final long refreshInterval_ms = 20 * 60 * 1000 ;
    
	/** Singleton pattern */
	private static Mediator instance = null;
	
	
	/** Last received smart contexts. */
	private ArrayList<SmartContext> smartContexts = null ;
	/**
	 * Guards only the smartContexts reference; the handler swaps in a whole new list, so readers
	 * copy under this lock rather than hold it while iterating.
	 */
	private final Object smartContextsLock = new Object();
	
	/** Indicates if the API key is invalid */
	public boolean hasInvalidAPIKey = false ;
	

	/** Time of Request in UTC milliseconds. */
	private volatile long lastRequestUTC = 0 ;
	/**
	 * Keeps refresh from starting a second request thread while one is running; it is cleared in
	 * the thread's finally block.
	 */
	private volatile boolean isCurrentlyRefreshing = false ;

	
	/** Map of network id -> api key. */
	private HashMap<Integer,String> apikeys = null ;
	
	
	/** List of observers, which want to get smart contexts. */
	private final HashSet<MediatorListener> listeners = new HashSet<MediatorListener>();
	/**
	 * Separate from smartContextsLock so listener callbacks never run while the contexts lock is
	 * held.
	 */
	private final Object listenerLock = new Object();
	private static final int MSGWHAT_RESPONSERECEIVED = 10 ;
	private static final int MSGWHAT_REQUESTFAILED = 20 ;
	
	

	/** Handler for handling responses from the smart context request.
	 * Handler forwards the received smart contexts or the failure to the listeners.
	 */
	private final Handler smartContextRequestHandler = new Handler() {
	    @SuppressWarnings("unchecked")
		@Override
	    public final void handleMessage(final Message msg) {
	        switch (msg.what) {
	        // ** MESSAGE: Network adapter received ********//
	        case Mediator.MSGWHAT_RESPONSERECEIVED: {
    			// A RESPONSERECEIVED message may carry a null obj; the stored list then becomes
    			// null and listeners receive a failure instead of contexts.
    			final ArrayList<SmartContext> sContexts = (ArrayList<SmartContext>) (msg.obj) ;
    			synchronized (smartContextsLock) {
    				smartContexts = sContexts ;
				}
    			// Listeners are called over a copy of the set, so a listener may call addListener
    			// or removeListener from its callback.
    			synchronized (listenerLock) {
	            	if( listeners.size() >0 ) {
	            		if( msg.obj == null ) {
		    				for (final MediatorListener l : new ArrayList<MediatorListener>(listeners)) {
		    					l.onSmartContextRequestFailed();
		    				}
		            	} else {
			    			for (final MediatorListener l : new ArrayList<MediatorListener>(listeners)) {
			    				l.onSmartContextReceived(sContexts);
			    			}
		            	}
	            	}
				}
	        } break;
	        case Mediator.MSGWHAT_REQUESTFAILED: {
    			synchronized (listenerLock) {
	            	if( listeners.size() >0 ) {
	    				for (final MediatorListener l : new ArrayList<MediatorListener>(listeners)) {
	    					l.onSmartContextRequestFailed();
	    				}
	            	}
				}
	        } break;
	        default: {
	        }
	        }
	        
	    }
	};
	
	

	/** Ids of the ad network SDKs which are present in the app.
	 */
	private final Set<Integer> availableAdNetworkSDKs;
	
	

	
	/**	Private constructor; the instance is obtained via getInstance().
	 */
	private Mediator(final Context context, String apikey) {
		// A failure here is only logged so construction still finishes and the singleton is still
		// created.
		try {
			UserDeviceContext.initialize(context, apikey) ;
		} catch (Exception e) {
			LogUtil.error(MediatorConstants.LOGTAG,getClass(), "contructor", e.getMessage(), e);
		}
		LocationCache.initialize(context);
		
		
		// Fill map with Networks which the developer has setup via configurator
		availableAdNetworkSDKs = NetworkAdapter.getExisting() ;

		
		// Stored api keys are keyed by the network id as a decimal string, the same form
		// requestSmartAdContext writes.
		SharedPreferences settings = context.getSharedPreferences(APIKEYS, Context.MODE_PRIVATE) ;
		Map<String,?> all = settings.getAll() ;
		
		
		LogUtil.debug(MediatorConstants.LOGTAG, getClass(), "constructor", "ALL:" + all.keySet().toString()) ;
		
		// When nothing has been stored yet apikeys stays null, and getAvailableSmartContexts then
		// returns an empty list.
		if( all != null && all.size() > 0 ) {
			// Load factor 1 with capacity equal to the network count, so the map does not resize
			// while at most one key per network is added.
			apikeys = new HashMap<Integer, String>(availableAdNetworkSDKs.size(), 1) ;
			int networkID = 0 ;
			String networkApikey = null ;
			for (Iterator<Integer> iter = availableAdNetworkSDKs.iterator(); iter.hasNext();) {
				networkID = iter.next() ;
				networkApikey = settings.getString(String.valueOf(networkID), null) ;
				
				LogUtil.debug(MediatorConstants.LOGTAG, getClass(), "constructor", "networkID:" + networkID+"\t"+(networkApikey != null)) ;
				if( networkApikey == null ) {
					LogUtil.debug(MediatorConstants.LOGTAG, getClass(), "constructor", "NULL for network " + networkID);
				} else {
					apikeys.put(networkID, networkApikey);
				}
			}
			
			LogUtil.debug(MediatorConstants.LOGTAG, getClass(), "constructor", "apikeys "+ apikeys.keySet().toString());
		}
	}
	

	
	
	/**	Returns SINGLE Mediator instance.
	 */
	public final static synchronized Mediator getInstance(final Context context, String apikey) {
		// Context and apikey are used only by the first call; later calls return the existing
		// instance and ignore their arguments.
		if (instance == null) {
			
			instance = new Mediator(context, apikey);
			
		}
		return instance;
	}
	
	

	
	public interface MediatorListener {
		/** Called when Smart Context was retrieved */
		public void onSmartContextReceived(final List<SmartContext>  smartContext) ;
		/** Called when Smart Context could not be retrieved */
		public void onSmartContextRequestFailed() ;
	}
	
	
	/** Add mediator listener object.
	 *  If listener, or its host object, is destroyed/unregistered, it MUST be removed
	 *  from this class's list of observers */
	public final void addListener(final MediatorListener listener) {
		synchronized (listenerLock) {
			listeners.add(listener);
		}
	}
	
	/** Remove mediator listener object. */
	public final void removeListener(final MediatorListener listener) {
		synchronized (listenerLock) {
			listeners.remove(listener);
		}
	}
	
	/**
	 * Returns a new list holding the same SmartContext objects, or null if no response has been
	 * received yet.
	 */
	public final List<SmartContext> getSmartContexts() {
		synchronized (smartContextsLock) {
			return copySmartContexts(smartContexts);
		}
	}
	
	
	/**
	 * Builds contexts from the keys cached at construction, one per present network that has a
	 * stored key; networks without a key are skipped.
	 */
	public final List<SmartContext> getAvailableSmartContexts() {
		ArrayList<SmartContext> available = new ArrayList<SmartContext>(availableAdNetworkSDKs.size()) ;
		if( apikeys != null && apikeys.size() != 0 ) {
			int id = 0 ;
			String apikey = "" ; 
			for (Iterator<Integer> iter = availableAdNetworkSDKs.iterator(); iter.hasNext();) {
				id = iter.next() ;
				apikey = apikeys.get(id) ;
				
				if( apikey != null ) {
					available.add(new SmartContext(id, apikey)) ;
				}
			}
		}
		return available ;
	}
	
	

	/**
	 * Shallow copy: the list is new but its elements are shared, which holds up because
	 * SmartContext fields are final.
	 */
	private final ArrayList<SmartContext> copySmartContexts(final ArrayList<SmartContext> smartContexts) {
		if( smartContexts != null ) {
			final ArrayList<SmartContext> newSmartContexts = new ArrayList<SmartContext>(smartContexts.size());
			
			for (final SmartContext sc : smartContexts) {
				newSmartContexts.add(sc) ;
			}
			return newSmartContexts;
		} else {
			return null;
		}
	}
	
	
	
	
	
	/**	If the smart contexts are outdated, request them again via SmartContextRequest.
	 */
	public final synchronized void refresh(final Context context) {
		// A call while a request is running returns at once without queueing a second refresh.
		if (!isCurrentlyRefreshing) {
			// By doing this these additional steps the software will be more reliable
			// in the case that a client registered (because any object can register) as a mediator listener 
			// if there will be no more listeners even while we asynchronously get data from the well.
			synchronized (listenerLock) {
				// With no listeners there is nobody to receive the result, so no request is made
				// and lastRequestUTC stays unchanged.
				if (listeners.size() <= 0)
					return;
			}
			final long utcNow = System.currentTimeMillis();
			
			
			final boolean testing = false;		
			
			
			// Non-short-circuit OR; both operands are evaluated, and with testing false only the
			// age check decides.
			if (testing | isSmartContextOutdated(utcNow)) {
				isCurrentlyRefreshing = true;
				final Thread t = new Thread(
						new Runnable() {
							public void run() {
								try {
									
								final boolean success;
								
								
								// Only request if a network connection is available
								if (!UserDeviceContext.hasNetworkConnection(context)) {
									success = false;
								} else {
									success = requestSmartAdContext(context, maxRecurringRequestsOnFail) ;
								}
								
								
								// lastRequestUTC is set to the time refresh was called, not the
								// time the response arrived, so the 20 minutes count from the
								// start of the request.
								if (success)
									lastRequestUTC = utcNow;
								else {
									// Resetting to 0 makes the next refresh treat the contexts as
									// outdated, since now minus 0 exceeds the interval.
									lastRequestUTC = 0;
									smartContextRequestHandler.sendMessage(Message.obtain(smartContextRequestHandler, Mediator.MSGWHAT_REQUESTFAILED));
								}
								
								} catch (Exception e) {
									LogUtil.error(MediatorConstants.LOGTAG,getClass(), "refresh", "Unexpected error downloading network preferences", e);
									smartContextRequestHandler.sendMessage(Message.obtain(smartContextRequestHandler, Mediator.MSGWHAT_REQUESTFAILED));
								} finally {
									// Runs on every path, including the exception path, so a
									// failed request never blocks later refreshes.
									isCurrentlyRefreshing = false ;
								}
							}
						});
				t.setName("Mediator [Request]");
				t.setUncaughtExceptionHandler(new TheUncaughtExceptionHandler());
				t.start() ;
				
			}
		}
	}
	
	
	
	/**Request the Ad Context.
	 * The received networks and api keys are stored in the shared preferences if successful.
	 * @param recursions Defines how many recursive calls will be done for a failed request.
	 */
	private final boolean requestSmartAdContext(final Context context, final int recursions) {
		boolean result = false ;
		
		// Stops the retries: with recursions at 0 the method returns false without sending a
		// request.
		if( recursions > 0 ) {
        	try {
        		// Generate Request and start it. If response in not null process it, if not try again.
        		final SmartContextRequest request = new SmartContextRequest(new UserDeviceContext(context), availableAdNetworkSDKs) ;
        		final ArrayList<SmartContext> smartContexts = HttpClientUriRequest.startRequest(request, MediatorConstants.LOGTAG);
        		
        		
        		// Store if API key is ok
        		// to enable developer to react
    			hasInvalidAPIKey = request.hasInvalidAPIKey ;
        		
    			// If smartcontext was received
	    		if (smartContexts != null) {
					// Listeners are notified before the keys are persisted, so an exception while
					// writing preferences does not hold back delivery.
					smartContextRequestHandler.sendMessage(Message.obtain(smartContextRequestHandler, Mediator.MSGWHAT_RESPONSERECEIVED, smartContexts));
					
					
					// Store networks and apikeys also in shared preferences
					SharedPreferences apikeys = context.getSharedPreferences(APIKEYS, Context.MODE_PRIVATE);
					SharedPreferences.Editor apikeysEditor = apikeys.edit() ;
					for (final SmartContext s : smartContexts) {
						LogUtil.debug(MediatorConstants.LOGTAG, getClass(), "requestSmartAdContext", ">>>>> " + s.getNetworkId());
						// Entries are added or overwritten, never removed, so a network left out
						// of a later response keeps its earlier key.
						apikeysEditor.putString(String.valueOf(s.getNetworkId()), s.getNetworkApikey());
					}
					// Synchronous write; this runs on the request thread, not the handler's
					// thread.
					apikeysEditor.commit() ;
					
	    			result = true ;

				} else
					result = requestSmartAdContext(context, recursions - 1) ;
	    		
        	} catch (IOException e) {
        		// If the request failed, just try again
    			LogUtil.error(MediatorConstants.LOGTAG,getClass(), "requestSmartAdContext", "Error in request", e);
		        // An IOException uses up one attempt, the same as a null response; with recursions
		        // 5 the last try is made at recursions 1.
		        result = requestSmartAdContext(context, recursions - 1) ;
			}
        	return result;
		}
		
		return result;
	}
	
	
	
	/** Determines if current smart context is out dated */
	protected final boolean isSmartContextOutdated(final long currentTime) {
		// Outdated when there are no contexts or the last success is 20 or more minutes old; for
		// example a success at 0 ms is stale at 1,200,000 ms.
		return (smartContexts==null|| smartContexts.size() <= 0) || (currentTime - lastRequestUTC) >= refreshInterval_ms;
	}
	
	
	
	/** Uploads app usage events.
	 *
	 */
	private final class UploadNetworkEvent implements HttpClientRequestable<Object> {
    	private final static String rootUrl = "https://www.ads-backend.example/d" ;
    	
    	
    	/** The URL for the create request */	
    	private final String url ;

    	
    	/**
    	 * Url layout is the device-context url, then &act=event, then the context parameters if
    	 * any, then &durtn=duration only when duration is above 0.
    	 */
    	protected UploadNetworkEvent(final SmartContext smartContext, final String event, final long duration) {
    		final StringBuilder builder = new StringBuilder();
    		builder.append(UserDeviceContext.extendUrlWithUserDeviceContext(rootUrl,  new UserDeviceContext()));
    		builder.append("&act=").append(event);
    		
    		if( smartContext != null ) {
    			builder.append('&').append(smartContext.toUrlParameter());
    		}
    		
    		if (duration > 0) {
    			builder.append("&durtn=").append(duration);
    		}
    		
    		url = builder.toString();
    	}
    	
		
    	@Override
    	public final HttpUriRequest createHttpRequest() {
    		return new HttpGet(url);
    	}

    	@Override
    	public final String getRequestUrl() {
    		return null;
    	}

    	@Override
    	public final HttpClient getHttpClient() {
    		// Return global instance of HttpClient
    		return BrameNia.getInstance();

    	}

    	@Override
    	public final HttpClientUriRequest.HttpClientResponseListener getResponseListener() {
    		return null;
    	}
    	
    	@Override
    	public final Object processResponse(final InputStream is) {
    		return null;
    	}

    	@Override
    	public final int getRequestType() {
    		return 0;
    	}

		@Override
		public final boolean useBufferedEntity() {
			return false;
		}

    }

	
	
	/**Uploads a usage event to the server.
	 */
	protected final void uploadAdEvent(final SmartContext smartContext, final String event) {
		// Duration 0 leaves out the durtn parameter.
		uploadAdEvent(smartContext, event, 0) ;
	}
	


	/**Uploads a usage event to the server.
	 * @param duration Duration in seconds
	 */
	protected final void uploadAdEvent(final SmartContext smartContext, final String event, final long duration) {
		// Upload on a separate thread
		final Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					HttpClientUriRequest.startRequest(new UploadNetworkEvent(smartContext, event, duration), MediatorConstants.LOGTAG);
				} catch (IOException e) {
					LogUtil.warn(MediatorConstants.LOGTAG,getClass(), "uploadAdEvent", "Failed to log event: " + event);
				}
			}
		});
		// A non-daemon thread, so a running upload does not stop the JVM from finishing the
		// request before exit.
		t.setDaemon(false);
		t.setUncaughtExceptionHandler(new TheUncaughtExceptionHandler());
		t.start();
	}
}
