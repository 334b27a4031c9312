/* Stand-in for the MobFox SDK's RequestException (not served by any registry). */
package com.mobfox.sdk;

public class RequestException extends Exception {
	public RequestException(String message) {
		super(message);
	}
}
