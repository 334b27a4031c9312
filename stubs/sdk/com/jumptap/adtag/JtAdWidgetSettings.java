/* Stand-in for the JumpTap SDK's JtAdWidgetSettings (not served by any registry): the publisher,
 * spot, site and targeting of one ad view. */
package com.jumptap.adtag;

public class JtAdWidgetSettings {
	private String publisherId, spotId, siteId, age, gender, hhi;

	public void setPublisherId(String publisherId) { this.publisherId = publisherId; }
	public String getPublisherId() { return publisherId; }
	public void setSpotId(String spotId) { this.spotId = spotId; }
	public void setSiteId(String siteId) { this.siteId = siteId; }
	public void setAge(String age) { this.age = age; }
	public void setGender(String gender) { this.gender = gender; }
	public void setHHI(String hhi) { this.hhi = hhi; }
}
