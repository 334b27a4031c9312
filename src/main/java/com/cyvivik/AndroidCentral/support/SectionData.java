package com.cyvivik.AndroidCentral.support;

import java.util.ArrayList;

/**
 * One section of the news document with its stories. url is null except for web sections.
 */
public class SectionData {
	public String section;
	public String url;
	public String thumbnail;
	public String desc;
	/**
	 * Starts empty and never null, so callers can add stories without a check.
	 */
	public ArrayList<PreviewData> articlePreviews = new ArrayList<PreviewData>();
}
