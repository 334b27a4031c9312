/*
 * Pairs a topic tag with an integer rank; new instances start empty at rank 0.
 */
package com.cyvivik.AndroidCentral.support;

public class TopicData{
	public int rank;
	public String tag;

	public TopicData() {
		rank = 0;
		tag = "";
	}
}
