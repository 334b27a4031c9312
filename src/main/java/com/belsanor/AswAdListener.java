package com.belsanor;

/**
 * Listens to the mediated banner of AswAdLayout. The int is the id of the network concerned.
 */
public interface AswAdListener {

	public void onAdReceived(int networkId);

	/**
	 * networkId is the last network tried, or 0 when there was no context to try.
	 */
	public void onAdFailedToLoad(int networkId);

	public void onAdClicked(int networkId);
}
