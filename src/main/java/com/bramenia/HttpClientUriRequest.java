/*
 * Runs a request to completion on the calling thread. startGenericRequest executes it and lets
 * validate swap in a substitute handler based on the status code. It then parses the body,
 * releases the connection and returns the data together with the handler that produced it.
 * startRequest unwraps that pair, logs empty and error outcomes, and returns null for them.
 */
package com.bramenia;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ByteArrayEntity;

public abstract class HttpClientUriRequest {

	/**
	 * The negative codes mark the substitute handlers built by validate, and startRequest checks
	 * for them.
	 */
	public static final int REQUESTERROR = -1;
	public static final int REQUESTEMPTY = -2;
	public static final int REQUESTBITMAP = 11;

	public static final <T> T startRequest(HttpClientRequestable<T> message, String logTag)
			throws IOException {
		Object[] response = startGenericRequest(message, logTag);
		Object result = null;
		// The data is delivered only when the original message handled the response. A substitute
		// in response[1] means an empty or error response.
		if (response == null || response.length != 2 || response[1] != message) {
			try {
				// A 201 or 204 substitute reports REQUESTEMPTY, and any other non-200 status
				// reports REQUESTERROR, whose toString gives the URL, status and reason.
				HttpClientRequestable<?> usedMessage = (HttpClientRequestable<?>) response[1];
				if (usedMessage.getRequestType() == REQUESTEMPTY) {
					Log.w(logTag, "Http request received empty response: "
							+ message.getRequestUrl());
				} else if (usedMessage.getRequestType() == REQUESTERROR) {
					HttpClientRequestError error = (HttpClientRequestError) usedMessage;
					Log.w(logTag, "Http request error: " + error.toString());
				}
				result = null;
			} catch (ClassCastException ccex) {
				Log.w(logTag, "Http request failed: " + message.getRequestUrl());
				result = null;
			}
		} else {
			try {
				@SuppressWarnings("unchecked") T x = (T) response[0];
				result = x;
			} catch (ClassCastException ccex) {
				Log.w(logTag, "Failed to deliver request response", ccex);
				result = null;
			}
		}
		return (T) result;
	}

	protected static final Object[] startGenericRequest(HttpClientRequestable<?> message,
			String logTag) throws IOException {

		if (message == null) {
			Log.d(logTag, "request null");
			throw new NullPointerException("request null");
		}

		HttpUriRequest request = message.createHttpRequest();
		// execute blocks the calling thread, and an IOException from the client reaches the caller
		// unchanged.
		HttpResponse response = message.getHttpClient().execute(request);

		StatusLine status = response.getStatusLine();
		HttpClientRequestable<?> alternateMessage = validate(status, message);
		HttpClientRequestable<?> usedMessage =
				alternateMessage != null ? alternateMessage : message;

		HttpEntity entity = response.getEntity();
		// A 204 response has no entity at all; it is handled as an empty body.
		if (entity == null) {
			// An empty array entity lets the buffering, getContent and consumeContent steps below
			// run the same way for every response.
			entity = new ByteArrayEntity(new byte[0]);
		}

		// When the handler asks for buffering, the entity is wrapped in BufferedHttpEntity, which
		// holds a non-repeatable body in memory before the handler reads it.
		entity =
				usedMessage.useBufferedEntity() ? new BufferedHttpEntity(entity)
						: entity;
		InputStream content;
		try {
			content =
					entity.getContent();
		} catch (IOException ex) {
			// If the body stream cannot be opened, the entity is consumed and the request aborted
			// so the connection is released before the exception is rethrown.
			try {
				entity.consumeContent();
			} catch (IOException e) {
				Log.e(logTag, "Error: ", e);
			}
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
				Log.e(logTag, "Error: ", e);
			}
			throw ex;
		}
		Object data = null;
		try {
			// Only unchecked exceptions are caught here, and HttpClientRequestError wraps its
			// IOException so that it reaches this cleanup.
			data = usedMessage.processResponse(content);
		} catch (RuntimeException ex) {
			try {
				if (content != null) {
					content.close();
				}
				// If closing or consuming fails, abort drops the connection, and the original
				// RuntimeException is still rethrown.
				entity.consumeContent();
			} catch (IOException e) {
				try {
					request.abort();
				} catch (UnsupportedOperationException e2) {
					Log.e(logTag, "Error: ", e2);
				}
			}
			throw ex;
		}

		// On the normal path, closing the stream and consuming the rest of the body frees the
		// connection; a failure here aborts it and propagates the IOException even though the data
		// was already parsed.
		try {
			if (content != null) {
				content.close();
			}
			entity.consumeContent();
		} catch (IOException ex) {
			try {
				request.abort();
			} catch (UnsupportedOperationException e) {
				Log.e(logTag, "Error: ", e);
			}
			throw ex;
		}
		// Index 0 holds the parsed data and index 1 the handler that parsed it; startRequest
		// relies on this order and on the length of two.
		return new Object[] {data, usedMessage};
	}

	public static final HttpClientRequestable<?> validate(StatusLine status,
			HttpClientRequestable<?> message) {
		HttpClientRequestable<?> alternateMessage;
		// A 200 keeps the caller's handler, 201 and 204 map to the no-data substitute, and every
		// other code, redirects included, maps to the error substitute; a 404, for example, yields
		// an HttpClientRequestError carrying 404.
		switch (status.getStatusCode()) {
		case HttpStatus.SC_OK:
			alternateMessage = null;
			break;
		case HttpStatus.SC_CREATED:
		case HttpStatus.SC_NO_CONTENT:
			alternateMessage = new HttpClientRequestNoResponseData(message);
			break;
		default:
			alternateMessage =
					new HttpClientRequestError(message, status.getStatusCode(),
							status.getReasonPhrase());
			break;
		}
		return alternateMessage;
	}

	/**
	 * Callback type exposed through getResponseListener; nothing in this class invokes it.
	 */
	public static interface HttpClientResponseListener {
		public void onHttpClientResponseReceived(Object data,
				HttpClientRequestable<?> httpClientRequestable);

	}
}
