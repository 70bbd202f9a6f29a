/*
 * Shared constants for the personalization store data layer. They cover intent action names and
 * the extra keys passed to and from the store, download-state and result codes, content-type names
 * with their integer codes, and request-level names. The three static methods translate between
 * type names and integer codes. toStringType goes from a code to a name. toIntType and V1toIntType
 * parse the two naming schemes into the same integer codes, so callers can treat both schemes
 * alike after parsing.
 */
package com.htc.home.personalize.storedatamanager;

public class StoreDataConsts {
	public static final String ACTION_DETAIL_LAUNCH = "com.htc.store.action.DISPATCH";
	public static final String ACTION_DETAIL_TO_PICKER = "com.htc.store.action.NOTIFY_OAD";
	public static final String ACTION_PICKER_TO_DETAIL = "com.htc.store.action.UPDATE_DOWNLOAD_STATUS";
	public static final String RESET_DOWNLOAD_STATUS_ID = "setAllItemsToDownloadAvailableByContentType";
	public static final String REQUESTER_NAME = "com.htc.store_oad";

	public static final String EXTRA_DETAIL_STATUS = "download_status";
	public static final String EXTRA_DETAIL_ACTION = "online_item_action";
	public static final String EXTRA_DETAIL_REQUESTER = "requester";
	public static final String EXTRA_DETAIL_MESSAGE = "download_message";
	public static final String EXTRA_DETAIL_ITEM_ID = "online_item_id";
	public static final String EXTRA_DETAIL_ITEM_IDS = "online_item_ids";
	public static final String EXTRA_DETAIL_ITEM_TYPE = "online_item_content_type";
	public static final String EXTRA_DETAIL_ITEM_V1_TYPE = "online_item_v1_type";
	public static final String EXTRA_DETAIL_ITEM_V1_ID = "online_item_v1_id";
	public static final String EXTRA_DETAIL_ITEM_LABEL = "online_item_label";
	public static final String EXTRA_DETAIL_ITEM_ICON = "online_item_icon";
	public static final String EXTRA_DETAIL_ITEM_PREVIEW = "online_item_preview";
	public static final String EXTRA_DETAIL_ITEM_PREVIEW_LANDSCAPE = "online_item_preview_landscape";
	public static final String EXTRA_DETAIL_EXTRA_LABEL = "online_item_optional_label";
	public static final String EXTRA_DETAIL_EXTRA_ICON = "online_item_optional_icon";
	public static final String EXTRA_DETAIL_EXTRA_VERSION = "online_item_optional_version";
	public static final String EXTRA_DETAIL_EXTRA_DATA = "online_item_optional_data";
	public static final String EXTRA_DETAIL_NAVIGATE_TO = "navigate_to";
	public static final String EXTRA_DETAIL_ITEM_SIZE = "online_item_size";
	public static final String EXTRA_STOREINTENT = "store_intent";
	public static final String PREFERENCE_STOREDATA = "store_data";
	public static final String PREF_KEY_STOREDATA_LANG = "pref_storedata_lang";

	public static final String EXTRA_URL = "store_url";
	public static final String EXTRA_RESULT = "result_code";
	public static final String EXTRA_ERRORCODE = "error_code";
	public static final String EXTRA_BASEIDX = "base_idx";
	public static final String EXTRA_PAGESIZE = "page_size";
	public static final String EXTRA_STRGUID = "guid";

	public static final String EXTRA_RETID = "store_retid";
	public static final String EXTRA_RETHASNEXT = "store_rehasnext";
	public static final String EXTRA_DATATYPE = "storedata_type";	
	public static final String EXTRA_PRODUCTID = "store_productid";
	public static final String EXTRA_ID = "store_id";
	public static final String EXTRA_RETLEVEL = "getmore_retlevel";	

	public static final String ALL_CATEGORY = "all_category";
	public static final String ITEM_DETAIL = "item_detail";
	/**
	 * Download-state codes in progression order: 0 means not downloaded, 1 means a download is in
	 * progress, and 2 means the download is finished.
	 */
	public static final int NOTDOWNLOAD = 0;
	public static final int DOWNLOADING = 1;
	public static final int DOWNLOADED = 2;

	//type Definition
	public static final String TYPE_WALLPAPER = "Wallpaper";
	public static final String TYPE_SCENE = "Scene";
	public static final String TYPE_SKIN = "Skin";
	public static final String TYPE_UNKNOWN = "Unknown";
	public static final String TYPE_V1_SKIN = "skin-android";
	public static final String TYPE_V1_SCENE = "scene-android";
	public static final String TYPE_V1_WALLPAPER = "wallpaper-android";
	/**
	 * Integer content-type codes. Only 0 to 2 map back to a name in toStringType;
	 * DATATYPE_CATEGORYLIST (3) and DATATYPE_WALLPAPER_V1_SERVER (10) both come back as
	 * TYPE_UNKNOWN.
	 */
	public static final int DATATYPE_SKIN = 0;
	public static final int DATATYPE_SCENE = 1;
	public static final int DATATYPE_WALLPAPER_ATG_SERVER = 2;
	public static final int DATATYPE_CATEGORYLIST = 3;
	public static final int DATATYPE_UNKNOWN = -1;
	public static final int DATATYPE_WALLPAPER_V1_SERVER = 10;

	/**
	 * -1 marks a page start index and a page size that have not been set.
	 */
	public static final int DEFAULT_BASEIDX = -1;
	public static final int DEFAULT_PAGESIZE = -1;

	//list type
	public static int LIST_TYPEITEM = 1000;
	/**
	 * Unlike the other members these list-type markers are not final, so any code can reassign
	 * them at run time.
	 */
	public static int LIST_TYPECAT = 1001;
	public static int LIST_NODATA = 1002;


	//error type definition
	public static final String UNKNOWN_LANG = "unknown_lang";

	/**
	 * Success is 0 and each failure is negative. UNKNOWN shares -1 with STORE_RESULT_FAIL,
	 * DATATYPE_UNKNOWN and OAD_UNKNOWN, so a bare -1 does not tell which group a value belongs to.
	 */
	public static final int STORE_RESULT_OK = 0;
	public static final int UNKNOWN = -1;
	public static final int STORE_RESULT_RELOAD = -2;
	public static final int STORE_RESULT_MISSINGDEVICE = -3;
	public static final int STORE_RESULT_INVALIDCREDENTIALS = -4;

	//action definition
	public static final int OAD_UNKNOWN = -1;
	/**
	 * Actions a store item can request: start a download, cancel it, or navigate elsewhere.
	 */
	public static final int OAD_DOWNLOAD = 0;
	public static final int OAD_CANCEL_DL = 1;
	public static final int OAD_GO_TO = 2;

	//others
	public static final int STORE_RESULT_FAIL = -1;

	// request code
	public static final int REQUEST_NEW_PASSWORD = 100;
	/**
	 * The two request codes differ, so a result handler can tell the new-password request from the
	 * sign-in request.
	 */
	public static final int REQUEST_RESIGNIN = 200;

	//ATG server API action name
	public static final String ACTION_GETITEMLIST_RESPONSE = "com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST_RESPONSE";
	public static final String ACTION_GETITEMLIST = "com.htc.home.personalize.storedatamanager.ACTION_GETITEMLIST";
	public static final String ACTION_GETSUBCATLIST_RESPONSE = "com.htc.home.personalize.storedatamanager.ACTION_GETSUBCATEGORYLIST_RESPONSE";
	public static final String ACTION_GETSUBCATLIST = "com.htc.home.personalize.storedatamanager.ACTION_GETSUBCATEGORYLIST";	
	public static final String ACTION_GETDOWNLOADURL = "com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL";	
	public static final String ACTION_GETDOWNLOADURL_RESPONSE = "com.htc.home.personalize.storedatamanager.ACTION_GETDOWNLOADURL_RESPONSE";	
	public static final String ACTION_CS_REQUIRE_NEW_PASSWORD = "com.htc.cs.CSWebExceptionDB.RequireNewPassword";
	public static final String ACTION_CS_DEVICE_DISCONNECTED = "com.htc.cs.CSWebExceptionDB.DeviceDisconnected";
	public static final String ACTION_MYCSEXCEPTION = "com.htc.home.personalize.storedatamanager.ACTION_MYCSEXCEPTION";
	public static final String CSPackage = "com.htc.cs";
	public static final String CSErrorHandlingDialog = "com.htc.cs.activity.accountactivities.CSErrorHandlingDialog";
	/**
	 * LEVEL_ITEMLIST and ITEMLISTCALL hold the same string, as do LEVEL_CATLIST and CATCALL, so
	 * either name in a pair matches the same value.
	 */
	public static final String LEVEL_ITEMLIST = "itemlistURI";
	public static final String ITEMLISTCALL = "itemlistURI";
	public static final String LEVEL_CATLIST = "categorylistURI";
	public static final String CATCALL = "categorylistURI";
	public static final String GETMORECALL = "getmoreURI";
	public static final String PURCHASECALL = "buyURI";

	/**
	 * Maps a code to its type name by exact match. Any code other than 0, 1 or 2, negatives
	 * included, yields TYPE_UNKNOWN; for example, 2 returns "Wallpaper" and 10 returns "Unknown".
	 */
	public static String toStringType(int intType) {
		switch (intType) {
		case DATATYPE_SKIN://0
			return TYPE_SKIN;
		case DATATYPE_SCENE://1
			return TYPE_SCENE;
		case DATATYPE_WALLPAPER_ATG_SERVER://2			
			return TYPE_WALLPAPER;
		default:
			return TYPE_UNKNOWN;
		}

	}
	public static int toIntType(String stringType) {
		// Lower-casing both sides makes the match case-insensitive, so "WALLPAPER" and "wallpaper"
		// both give DATATYPE_WALLPAPER_ATG_SERVER (2). A null stringType throws
		// NullPointerException here, and any other unmatched name returns DATATYPE_UNKNOWN (-1).
		String temp = stringType.toLowerCase();
		if (temp.equals(TYPE_WALLPAPER.toLowerCase())){
			return DATATYPE_WALLPAPER_ATG_SERVER;
		}
		else if (temp.equals(TYPE_SCENE.toLowerCase())){
			return DATATYPE_SCENE;
		}
		else if (temp.equals(TYPE_SKIN.toLowerCase())){
			return DATATYPE_SKIN;
		}
		else
			return DATATYPE_UNKNOWN;
	}
	/**
	 * Parses the same way as toIntType, but for the "-android" names, and returns the same codes.
	 * "Scene-Android" gives DATATYPE_SCENE (1), and "wallpaper-android" gives
	 * DATATYPE_WALLPAPER_ATG_SERVER (2) rather than DATATYPE_WALLPAPER_V1_SERVER.
	 */
	public static int V1toIntType(String stringType) {
		String temp = stringType.toLowerCase();
		if (temp.equals(TYPE_V1_WALLPAPER.toLowerCase())){
			return DATATYPE_WALLPAPER_ATG_SERVER;
		}
		else if (temp.equals(TYPE_V1_SCENE.toLowerCase())){
			return DATATYPE_SCENE;
		}
		else if (temp.equals(TYPE_V1_SKIN.toLowerCase())){
			return DATATYPE_SKIN;
		}
		else
			return DATATYPE_UNKNOWN;
	}

}
