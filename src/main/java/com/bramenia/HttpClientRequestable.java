/*
 * Contract for one HTTP call: build the request, name its client and convert the body to T, while
 * the type code and buffering flag steer HttpClientUriRequest.
 */
package com.bramenia;

import java.io.InputStream;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

public interface HttpClientRequestable<T> {

	public T processResponse(final InputStream is);

	public HttpUriRequest createHttpRequest();

	public HttpClient getHttpClient();

	public int getRequestType();

	public HttpClientUriRequest.HttpClientResponseListener getResponseListener();

	public boolean useBufferedEntity();

	public String getRequestUrl();

}
