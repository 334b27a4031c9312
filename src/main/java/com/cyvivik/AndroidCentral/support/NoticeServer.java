/*
 * Fetches text from the news server and saves videos to storage, each on its own thread, and
 * reports back to the caller's Handler. Both paths open a URL with open, which rejects any status
 * but 200, and stream it through copy. One shared flag, reset by downloadVideoAsync and set by
 * stopVideoDownload, stops a running video copy between reads.
 */
package com.cyvivik.AndroidCentral.support;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvivik.AndroidCentral.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the news server named by the server_url resource, off the main thread.
 */
public class NoticeServer {
	private static NoticeServer mInstance = null;

	private final String mServerUrl;
	/**
	 * volatile so the copying thread sees a stop set from another thread. The flag is shared by
	 * every download.
	 */
	private volatile boolean mStopDownload = false;

	private NoticeServer(Context context) {
		mServerUrl = context.getResources().getString(R.string.server_url);
	}

	public static synchronized NoticeServer instance(Context context) {
		if (mInstance == null) mInstance = new NoticeServer(context);
		return mInstance;
	}

	/**
	 * GETs server_url + query; the handler gets result_code (0 ok, 1 failed) and data (the body).
	 */
	public void sendRequestAsync(final String query, final Handler handler) {
		new Thread(new Runnable() {
			public void run() {
				// Stays 1 unless the whole body was read and decoded.
				int resultCode = 1;
				String data = null;
				try {
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					copy(open(mServerUrl + query), body, false);
					data = body.toString("UTF-8");
					resultCode = 0;
				} catch (IOException e) {
					Log.w("NoticeServer.sendRequestAsync", "Request failed: " + query, e);
				}
				// The result code goes both in the message's what and in the bundle, and data is
				// null on failure.
				Message msg = handler.obtainMessage(resultCode);
				Bundle bundle = new Bundle();
				bundle.putInt("result_code", resultCode);
				bundle.putString("data", data);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Saves the video as /sdcard/download/<last path segment>; what is 0 on success, 1 on failure
	 * or when stopVideoDownload stopped it.
	 */
	public void downloadVideoAsync(final Uri uri, final Handler handler) {
		// Cleared before the thread starts, so an earlier stop doesn't cancel this download.
		mStopDownload = false;
		new Thread(new Runnable() {
			public void run() {
				File file = new File("/sdcard/download/" + uri.getLastPathSegment());
				boolean done = false;
				try {
					file.getParentFile().mkdirs();
					OutputStream out = new FileOutputStream(file);
					try {
						done = copy(open(uri.toString()), out, true);
					} finally {
						out.close();
					}
				} catch (IOException e) {
					Log.w("NoticeServer.downloadVideoAsync", "Download failed: " + uri, e);
				}
				// A failed or stopped copy leaves no partial file.
				if (!done) file.delete();
				handler.sendEmptyMessage(done ? 0 : 1);
			}
		}).start();
	}

	public void stopVideoDownload() {
		mStopDownload = true;
	}

	private static InputStream open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Any status other than 200 becomes an IOException naming the status and the URL.
		if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
			connection.disconnect();
			throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
		}
		return connection.getInputStream();
	}

	/** Copies until the end, or until a stoppable copy is stopped; true when it reached the end. */
	private boolean copy(InputStream in, OutputStream out, boolean stoppable) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				// The flag is checked after each read and before the write, so a stop drops at
				// most one 8192-byte buffer.
				if (stoppable && mStopDownload) return false;
				out.write(buffer, 0, n);
			}
			return true;
		} finally {
			// The input is closed on every exit, including a stop or a write failure.
			in.close();
		}
	}
}
