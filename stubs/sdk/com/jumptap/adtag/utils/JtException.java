/* Stand-in for the JumpTap SDK's JtException (not served by any registry). */
package com.jumptap.adtag.utils;

public class JtException extends Exception {
	public JtException(String message) {
		super(message);
	}
}
