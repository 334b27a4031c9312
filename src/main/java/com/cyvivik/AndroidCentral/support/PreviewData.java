package com.cyvivik.AndroidCentral.support;

import java.util.Date;

/**
 * One story as the previews and the reader show it.
 */
public class PreviewData {
	/**
	 * Every field starts at its Java default (null or zero) until a caller fills it.
	 */
	public int pos;
	public long storyID;
	public String headline;
	public String source;
	public Date time;
	public int relatedCount;
	public String teaser;
	public long imageID;
	public String movieUrl;
}
