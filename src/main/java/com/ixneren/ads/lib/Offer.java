package com.ixneren.ads.lib;

/**
 * One app offered by the house ads, as read from ads_v8.cfg. Once the images are cached, the
 * image fields hold the local files instead of the URLs.
 */
public class Offer {
	/** The offered app's package; a leading '.' is relative to the company package prefix. */
	private String id;
	/** Number sent as utm_content in the store referrer. */
	private Integer adId;
	private String name;
	private String imageUrl;
	private String fullScreenUrl;
	private String menuIconUrl;
	private String landingPageImageUrl;
	private int minAndroidVersion;
	/** When given, the offer is shown only if one of these apps is installed. */
	private String[] anchorApps;

	public String getId() {
		return id;
	}

	public String getPackageName() {
		return id.charAt(0) == '.' ? "com.ixneren" + id : id;
	}

	public Integer getAdId() {
		return adId;
	}

	public String getName() {
		return name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getFullScreenUrl() {
		return fullScreenUrl;
	}

	public void setFullScreenUrl(String fullScreenUrl) {
		this.fullScreenUrl = fullScreenUrl;
	}

	public String getMenuIconUrl() {
		return menuIconUrl;
	}

	public void setMenuIconUrl(String menuIconUrl) {
		this.menuIconUrl = menuIconUrl;
	}

	public String getLandingPageImageUrl() {
		return landingPageImageUrl;
	}

	public void setLandingPageImageUrl(String landingPageImageUrl) {
		this.landingPageImageUrl = landingPageImageUrl;
	}

	public int getMinAndroidVersion() {
		return minAndroidVersion;
	}

	public String[] getAnchorApps() {
		return anchorApps;
	}
}
