/*
 * Holds one catalog item's metadata, fixed when the constructor runs and read back through
 * getters; only the target URL can change afterwards, and each subclass decides its preview path
 * and status.
 */
package com.htc.home.personalize.abstractresource;

/**
 * The abstract class of Resource. How to prepare a type objects are depended
 *   by its subclasses.
 */
public abstract class Resource {
	/**
	 * The status of a resource object, or the kind of preview requested
	 *   from it.
	 */
	public enum Const {
		/**
		 * The blank line splits these three status values from the preview kinds below; getStatus
		 * returns a Const and getPreviewPath takes one.
		 */
		ONLINE,
		DOWNLOADING,
		DOWNLOADED,

		ICON,
		THUMBNAIL,
		LIST,
		ICON_PORTRAIT,
		THUMBNAIL_LANDSCAPE,
		THUMBNAIL_PORTRAIT,
		DETAILS
		;
	};
	
	private int viewType;
	
	private String productID;
	private String iconURL;
	private String categoryID;
	private String displayName;
	private String navigateTo;
	private int displayOrder;

	private String appType, appId, appPackageName, appSource;
	private String versionCode, publishedDate, price, contentSize;
	private String previewImagePortrait, previewImageLandscape;
	
	/**
	 * Not set by the constructor, so it stays null until setTargetUrl is called; it is the only
	 * field that can change after construction.
	 */
	private String targetUrl;
	
	/**
	 * Watch the argument order: strCateID is stored as categoryID, and the landscape preview comes
	 * before the portrait one, the reverse of the field order. Every value is stored as given,
	 * with no null or range check.
	 */
	protected Resource(String productID, String iconURL, String strCateID, String displayName, String navigateTo, int displayOrder, String appType, String appId, String appPackageName, String appSource, String versionCode, String publishedDate, String price, String contentSize, String previewImageLandscape, String previewImagePortrait, int viewType) {
		this.productID			= productID;
		this.iconURL			= iconURL;
		this.categoryID			= strCateID;
		this.displayName		= displayName;
		this.navigateTo			= navigateTo;
		this.displayOrder		= displayOrder;
		this.appType			= appType;
		this.appId				= appId;
		this.appPackageName		= appPackageName;
		this.appSource			= appSource;
		this.versionCode		= versionCode;
		this.publishedDate		= publishedDate;
		this.price				= price;
		this.contentSize		= contentSize;
		this.previewImageLandscape = previewImageLandscape;
		this.previewImagePortrait  = previewImagePortrait;
		this.viewType			= viewType;
	}
	
	public String getProductID() { return productID; }
	public String getIconURL() { return iconURL; }
	public String getCategoryID() { return categoryID; }
	public String getDisplayName() { return displayName; }
	public String getNavigateTo() { return navigateTo; }
	public int getDisplayOrder() { return displayOrder; }

	public String getAppType() { return appType; }
	public String getAppId() { return appId; }
	public String getAppPackageName() { return appPackageName; }
	public String getAppSource() { return appSource; }

	public String getVersionCode() { return versionCode; }
	public String getPublishedDate() { return publishedDate; }
	public String getPrice() { return price; }
	public String getContentSize() { return contentSize; }

	public String getPreviewImagePortrait() { return previewImagePortrait; }
	public String getPreviewImageLandscape() { return previewImageLandscape; }
	
	public int getViewType() { return viewType; }

	public String getTargetUrl() { return targetUrl; }
	
	/**
	 * Not abstract, so a subclass that does not override it returns an empty string, never null.
	 */
	public String getResourcePath() { return ""; }
	
	public void setTargetUrl(String strUrl) { this.targetUrl = strUrl; }

	/**
	 * Which Const values give a path, and what comes back for the others, is up to each subclass.
	 */
	public abstract String getPreviewPath(Const tell);
	public abstract Const getStatus();
}
