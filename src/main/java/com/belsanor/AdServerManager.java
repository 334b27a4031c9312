package com.belsanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.belsanor.util.LogUtil;
import com.belsanor.util.SimpleParameterContainer;
import com.belsanor.util.TheUncaughtExceptionHandler;
import com.bramenia.HttpClientRequestable;
import com.bramenia.HttpClientUriRequest;
import com.bramenia.HttpGetBitmap;
import com.bramenia.BrameNia;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashSet;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * The Manager implements the Design Pattern 'Singleton'.
 * 
 * The Manager makes the necessary requests to the ad-server at the correct times.
 * 
 * NOTE: The manager needs one time the Context to initialize some singletons.
 * For this reason the manager should be the first instantiated (as good as possible!)
 * 
 */
final class AdServerManager {

	/**
	 * This Message is used to indicate an AdItem response.
	 */
	private static final int MSGWHAT_RESPONSERECEIVED = 10;

	private static final int MSGWHAT_REQUESTFAILED = 20;

	/**
	 * Maximum number of request attempts when a request fails.
	 */
	private static final int maxRecurringRequestsOnFail = 5;
	
	/**
	 * Created once per process. Later getInstance calls ignore their context and apikey.
	 */
	private static AdServerManager instance = null;
	
	/**
	 * If true then it indicates an active asynchron request.
	 * If true then the asynchronRequest method will not invoke another request.
	 */
	private volatile boolean isCurrentlyRefreshing = false;
	
	/**
	 * The current AdItem which should be displayed.
	 */
	private AdItem currentAdItem = null;	
	
	/** synchronization object for the ad-item variable */
	private final Object adItemLock = new Object();
	
	/**
	 * A set of AdLayout objects which register themselves for ad events.
	 * A Set is chosen in order to avoid duplicates.
	 */
	private final HashSet<AdServerManagerListener> listeners = new HashSet<AdServerManagerListener>();
	
	/**
	 * The lock which is used to synchronize the listeners.
	 */
	private final Object listenerLock = new Object();
	
	/**
	 * This is the handler which is called by the asynchron request thread
	 * started in asynchronRequest().
	 */
	private final Handler adItemRequestHandler = new Handler() {
		// A Handler built without a Looper binds to the thread that constructs the manager, i.e.
		// the first caller of getInstance. All listener callbacks, and so all ad view updates, run
		// there.
		public final void handleMessage(Message msg) {
			switch (msg.what) {
			case MSGWHAT_RESPONSERECEIVED:
				// A response without an item is dropped. Failures reach listeners only through
				// MSGWHAT_REQUESTFAILED.
				if (msg.obj != null) {
					final AdItem item = (AdItem) msg.obj;
					setAdItem(item);
					// notify all listeners
					synchronized (listenerLock) {
						if (listeners.size() > 0) {
							if (msg.obj == null)
								for (AdServerManagerListener l : listeners)
									l.onAdRequestFailed();
							else
								for (AdServerManagerListener l : listeners)
									l.onAdItemReceived(item);
						}
					}
				}
				break;
			case MSGWHAT_REQUESTFAILED:
				synchronized (listenerLock) {
					if (listeners.size() > 0) {
						for (AdServerManagerListener l : listeners)
							l.onAdRequestFailed();
					}
				}
				break;
			default:
				break;
			}
		}					
	};
	
	/** synchronization object for the ad cache file */
	private final Object cacheLock = new Object();
	
	/**
	 * The context is used only here, to initialise UserDeviceContext and LocationCache and to load
	 * the cached ad. A UserDeviceContext failure is logged and construction goes on.
	 */
	private AdServerManager(Context context, String apikey) {
		LogUtil.debug(getClass(), "constructor", "AdServerManager gets " + context.toString());
		try {
			UserDeviceContext.initialize(context, apikey);
		} catch (Exception e) {
			LogUtil.error(getClass(), "constructor", e.getMessage(), e);
		}
		LocationCache.initialize(context);
		AdItem cachedAdItem = readAdItemFromCache(context);
		
		if (cachedAdItem != null) {
			setAdItem(cachedAdItem);
		}
	}
	
	/**
	 * Synchronised on the class so two concurrent first calls cannot create two instances.
	 */
	protected final static synchronized AdServerManager getInstance(Context context, String apikey) {
		if (instance == null)
			instance = new AdServerManager(context, apikey);
		return instance;
	}
	
	/**
	 * At most one listener is kept. Adding a new one removes all others, so refreshes run for a
	 * single layout. Adding the registered listener again changes nothing.
	 */
	protected final void addListener(AdServerManagerListener listener) {
		synchronized (listenerLock) {
			if (listeners.contains(listener))
				// item already registered
				return;
			// remove all previously registered Layouts
			// this is done because we don't want to make two
			// requests if there are two layouts visible
			listeners.clear();
			listeners.add(listener);
		}
		if (listeners.size() > 1)
			throw new RuntimeException("Adding a listener");
	}
	
	protected final void removeListener(AdServerManagerListener listener) {
		synchronized (listenerLock) {
			listeners.remove(listener);
		}
	}
	
	public final AdItem getAdItem() {
		synchronized (adItemLock) {
			return currentAdItem;
		}
	}
	
	/**
	 * Null never replaces the current item, so the last shown ad stays after a failure.
	 */
	private final void setAdItem(AdItem aditem) {
		if (aditem == null)
			return;
		synchronized (adItemLock) {
			this.currentAdItem = aditem;
		}
	}
	
    /**
     * Returns null on first run, when no cache file exists, or when the cached item is unreadable
     * or expired. Shares cacheLock with the writer so a read never overlaps a write.
     */
    private final AdItem readAdItemFromCache(Context context) {
		AdItem adItem = null;
		FileInputStream is = null;
		synchronized (cacheLock) {
			try {
				// try to read from internal memory
				is = context.openFileInput("sensedkcache");
				adItem = AdItem.createFromInputStream(is);
			} catch (FileNotFoundException e) {
				
			} catch (IOException e) {
				LogUtil.error(getClass(), "readAdItemFromCache", "Error reading from cache.", e);
			} finally {
				if (is != null)
					try {
						is.close();
					} catch (IOException e) {
					}
			}
		}
		return adItem;
    }
	  
	private final void writeAdItemToCache(Context context, AdItem adItem) {
		if (adItem != null) {
			synchronized (cacheLock) {
				FileOutputStream os = null;
				try {
					// MODE_PRIVATE truncates the file, so the cache holds exactly one ad, the
					// latest written.
					os = context.openFileOutput("sensedkcache", Context.MODE_PRIVATE);
					adItem.printToOutputStream(os);
					os.flush();
				} catch (Exception e) {
					LogUtil.error(LogUtil.LOGTAG, getClass(), "writeAdItemToCache", "Error writing to cache.", e);
				} finally {
					if (os != null)
						try {
							os.close();
						} catch (IOException e) {
						}
				}
			}
		}
	}

	/**
	 * Skips the network when no layout is registered.
	 */
	protected final synchronized void refresh(Context context) {
		// check the active listeners
		synchronized (listenerLock) {
			if (listeners.size() <= 0) {
				// we do not have any listeners
				// so why should we refresh?
				return;
			}
		}
		// if we reach this point, we have at least one active listener
		// refresh asynchron the current ad-item
		asynchronRequest(context);
	}
	
	private final synchronized void asynchronRequest(final Context context) {
		// Only one request thread runs at a time. Timer ticks during a request are ignored. The
		// flag is reset in finally so an error cannot block later refreshes.
		if (!isCurrentlyRefreshing) {
			isCurrentlyRefreshing = true;
			
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						boolean success;
						
						if (!UserDeviceContext.hasNetworkConnection(context)) {
							success = false;
						} else {							
							// Without a connection the request fails at once, with no retries.
							success = requestAdItem(context, maxRecurringRequestsOnFail);
						}
						
						if (!success) {
							adItemRequestHandler.sendMessage(Message.obtain(adItemRequestHandler, MSGWHAT_REQUESTFAILED));
						}
					} catch (Throwable t) {
						LogUtil.error(getClass(), "refresh", "Unexpected error while downloading ad item", t);
						adItemRequestHandler.sendMessage(Message.obtain(adItemRequestHandler, MSGWHAT_REQUESTFAILED));
						return;
					} finally {
						isCurrentlyRefreshing = false;
					}
				}
			});
			t.setName("AdRequestThread");
			t.setUncaughtExceptionHandler(new TheUncaughtExceptionHandler());
			t.start();
		}
	}
	
	/**
	 * Retries by recursion, with no delay. maxRecurringRequests is the total number of attempts: 5
	 * means at most 5 requests. A null item and an IOException both count as a failed attempt.
	 */
	private final boolean requestAdItem(Context context, int maxRecurringRequests) {
		if (maxRecurringRequests <= 0)
			return false;
		try {

			final AdItem tempAdItem =  HttpClientUriRequest.startRequest(new AdItemRequest(new UserDeviceContext(context)), LogUtil.LOGTAG);
			
			if (tempAdItem == null)
				return requestAdItem(context, maxRecurringRequests-1);	
			else {
				// Posted before the cache write so the display is not delayed by file I/O.
				adItemRequestHandler.sendMessage(Message.obtain(adItemRequestHandler, MSGWHAT_RESPONSERECEIVED, tempAdItem));
				// write this ad-item to the cache
				writeAdItemToCache(context, tempAdItem);
			}
		} catch (IOException e) {
			LogUtil.error(getClass(), "requestAdItem", "Error in request", e);
			return requestAdItem(context, maxRecurringRequests-1);	
		}
		return true;
	}
	
	private final class AdItemRequest implements HttpClientRequestable<AdItem> {
		
		private final String url;

		/**
		 * Built per attempt, so each retry carries the current device context.
		 */
		protected AdItemRequest(UserDeviceContext udContext) {
			url = UserDeviceContext.extendUrlWithUserDeviceContext(rootUrl, udContext);
		}

		/** root URL of the ad server */
		private static final String rootUrl = "http://www.adserver.example/a";
		
		/** tab stop */
		private static final String entryDelimiter = "\t";
		/** | */
		private static final String keyValueDelimiter = "\\|";
		
		private static final String KEY_TARGET = "link";
		
		private static final String KEY_IMGURL = "image";
		
		@Override
		public final HttpClient getHttpClient() {
			return BrameNia.getInstance();
		}


		@Override
		public final HttpClientUriRequest.HttpClientResponseListener getResponseListener() {
			return null;
		}

		@Override
		public final HttpUriRequest createHttpRequest() {
			return new HttpGet(url);
		}

		@Override
		public final int getRequestType() {
			return 0;
		}

		@Override
		public final String getRequestUrl() {
			return url;
		}

		/**
		 * This method converts the InputStream that comes from the
		 * response to the HttpClientRequest to an AdItem that
		 * includes the image view.
		 * 
		 * @param is the Response InputStream
		 */
		@Override
		public final AdItem processResponse(InputStream is) {
			AdItem adItem = null;
			try {
				final BufferedReader reader = new BufferedReader(new InputStreamReader(is), 2 * 1024);
				final String str = reader.readLine();
				if ((str != null) && (str.length() !=0)) {
					final String[] data = str.split(entryDelimiter);
					final SimpleParameterContainer params = new SimpleParameterContainer();
					for (int i = 0; i < data.length; i++) {
						String[] keyvalue = data[i].trim().split(keyValueDelimiter);
						// Entries without a pipe are logged and skipped. A value containing more
						// pipes keeps only its first segment.
						if (keyvalue.length > 1)
							params.set(keyvalue[0], keyvalue[1]);
						else
							LogUtil.error(getClass(), "processResponse", "Error reading keyvalue " + data[i]);
					}							

					// so far we are supporting only bitmap as content

					String imgUrl = params.get(KEY_IMGURL);
					if (imgUrl != null) {
						BitmapDrawable d = null;
						try {
							Bitmap bmp = HttpClientUriRequest.startRequest(
											new HttpGetBitmap(imgUrl),
											LogUtil.LOGTAG);
							d = new BitmapDrawable(bmp);
						} catch (IOException e) {
							LogUtil.error(getClass(), "processResponse", "Error processing ad-request response", e);
							// An image fetch failure yields null, so requestAdItem retries.
							return null;
						}
						
						adItem = new AdItemBitmap(params.get(KEY_TARGET), d);
					}
				}
			} catch (IOException e) {
				LogUtil.error(getClass(), "processResponse", "Error processing ad-request response", e);
			}
			return adItem;
		}

		@Override
		public final boolean useBufferedEntity() {
			return false;
		}
	}
	
	public interface AdServerManagerListener {
		
		public void onAdItemReceived(AdItem adItem);
		
		public void onAdRequestFailed();
		
	}
}
