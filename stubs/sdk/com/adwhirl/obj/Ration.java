/* Stand-in for AdWhirl's Ration (not served by any registry): one network entry of an AdWhirl
 * configuration. */
package com.adwhirl.obj;

public class Ration {
	/** The network's name. */
	public String nid;
	/** What to call for the network, "method|;|argument" or "method". */
	public String key;
}
