/*
 * Holds one cached store entry as a row of the store_item table. The column names in
 * StoreItemColumn are shared by PROJECTION, toContentValues and getCreateTableSQL, and the public
 * fields map one to one onto those columns. setData fills every field, toContentValues turns them
 * into a row for insertion, and toString dumps them for logging. Adding or renaming a column means
 * keeping the constant, the field, the projection, the ContentValues mapping and the CREATE
 * statement in step.
 */
package com.htc.home.personalize.storedatamanager;

import android.content.ContentValues;

public class StoreItem {
    public static final String TABLE_NAME = "store_item";

    /**
     * Column names used by every other part of this class. Renaming a constant here renames that
     * column everywhere at once. Adding one still needs matching edits to PROJECTION, the fields,
     * setData, toContentValues and getCreateTableSQL.
     */
    public static final class StoreItemColumn {
        public static final String PRODUCT_ID = "productID";
        public static final String ICON_URL = "iconURL";
        public static final String CONTENT_CATEGORY = "contentCategory";
        public static final String DISPLAY_NAME = "displayName";
        public static final String NAVIGATE_TO = "navigateTo";
        public static final String DISPLAY_ORDER = "displayOrder";
        public static final String APP_TYPE = "appType";
        public static final String APP_ID = "appId";
        public static final String APP_PACKAGE_NAME = "appPackageName";
        public static final String APP_SOURCE = "appSource";
        public static final String VERSION_CODE = "versionCode";
        public static final String PUBLISHED_DATE = "publishedDate";
        public static final String PRICE = "price";
        public static final String CONTENT_SIZE = "contentSize";
        public static final String PREVIEW_IMAGE_LANDSCAPE = "previewImageLandscape";
        public static final String PREVIEW_IMAGE_PORTRAIT = "previewImagePortrait";
        public static final String VIEW_TYPE = "viewType";
        public static final String CATE_ID = "cateID";
    }

    /**
     * Lists all 18 columns in the same order as setData's parameters and the CREATE TABLE
     * statement. A cursor built with this projection returns its columns in this order.
     */
    public static final String[] PROJECTION = {
        StoreItemColumn.PRODUCT_ID,
        StoreItemColumn.ICON_URL,
        StoreItemColumn.CONTENT_CATEGORY,
        StoreItemColumn.DISPLAY_NAME,
        StoreItemColumn.NAVIGATE_TO,
        StoreItemColumn.DISPLAY_ORDER,
        StoreItemColumn.APP_TYPE,
        StoreItemColumn.APP_ID,
        StoreItemColumn.APP_PACKAGE_NAME,
        StoreItemColumn.APP_SOURCE,
        StoreItemColumn.VERSION_CODE,
        StoreItemColumn.PUBLISHED_DATE,
        StoreItemColumn.PRICE,
        StoreItemColumn.CONTENT_SIZE,
        StoreItemColumn.PREVIEW_IMAGE_LANDSCAPE,
        StoreItemColumn.PREVIEW_IMAGE_PORTRAIT,
        StoreItemColumn.VIEW_TYPE,
        StoreItemColumn.CATE_ID
    };

    /**
     * Each String field starts as null and displayOrder starts as 0 until setData or a direct
     * assignment fills them.
     */
    public String productID;
    public String iconURL;
    public String contentCategory;
    public String displayName;
    public String navigateTo;
    public int displayOrder;
    public String appType;
    public String appId;
    public String appPackageName;
    public String appSource;
    public String versionCode;
    public String publishedDate;
    public String price;
    public String contentSize;
    public String previewImageLandscape;
    public String previewImagePortrait;
    public String viewType;
    public String cateID;

    /**
     * Overwrites every field in one call, with parameters in PROJECTION order. Nothing is checked,
     * and null arguments are kept as null.
     */
    public void setData(String strProId, String strIconURL, String strContentCategory, String strDispalyName,
                        String strNavigateTO, int iDisplayOrder, String strAppType, String strAppId,
                        String strAppPackageName, String strAppSource, String strVersionCode, String strPublishedDate,
                        String strPrice, String strContentSize, String strPreviewImageLandscape,
                        String strPreviewImagePortrait, String strViewType, String strCateID) {
        productID = strProId;

        iconURL = strIconURL;

        contentCategory = strContentCategory;

        displayName = strDispalyName;
        navigateTo = strNavigateTO;
        displayOrder = iDisplayOrder;
        appType = strAppType;
        appId = strAppId;
        appPackageName = strAppPackageName;
        appSource = strAppSource;
        versionCode = strVersionCode;
        publishedDate = strPublishedDate;
        price = strPrice;
        contentSize = strContentSize;
        previewImageLandscape = strPreviewImageLandscape;
        previewImagePortrait = strPreviewImagePortrait;
        viewType = strViewType;
        cateID = strCateID;
    }

    /**
     * Builds a one-line dump of all fields for logging; null fields print as "null".
     */
    @Override
    public String toString() {
        String strOut = "productID: " + productID + ", iconURL: " + iconURL +
                        ", contentCategory: " + contentCategory + ", displayName: " + displayName +
                        ", navigateTo: " + navigateTo + ", displayOrder: " + displayOrder +
                        ", appType: " + appType + ", appId: " + appId + ", appPackageName: " +
                        appPackageName + ", appSource: " + appSource + ", versionCode: " + versionCode +
                        ", publishedDate: " + publishedDate + ", price: " + price + ", contentSize: " +
                        contentSize + ", previewImageLandscape: " + previewImageLandscape +
                        ", previewImagePortrait: " + previewImagePortrait + ", viewType: " + viewType +
                        ", cateID: " + cateID;

        return strOut;
    }

    /**
     * Puts every field, nulls included, under its column name. An explicit null is stored as NULL
     * and so overrides the column's DEFAULT '', which applies only to columns left out of an
     * insert.
     */
    public ContentValues toContentValues() {
        ContentValues cv = new ContentValues();

        cv.put(StoreItemColumn.PRODUCT_ID, productID);
        cv.put(StoreItemColumn.ICON_URL, iconURL);
        cv.put(StoreItemColumn.CONTENT_CATEGORY, contentCategory);
        cv.put(StoreItemColumn.DISPLAY_NAME, displayName);
        cv.put(StoreItemColumn.NAVIGATE_TO, navigateTo);
        // displayOrder is stored as an integer to match its INTEGER column.
        cv.put(StoreItemColumn.DISPLAY_ORDER, displayOrder);
        cv.put(StoreItemColumn.APP_TYPE, appType);
        cv.put(StoreItemColumn.APP_ID, appId);
        cv.put(StoreItemColumn.APP_PACKAGE_NAME, appPackageName);
        cv.put(StoreItemColumn.APP_SOURCE, appSource);
        cv.put(StoreItemColumn.VERSION_CODE, versionCode);
        cv.put(StoreItemColumn.PUBLISHED_DATE, publishedDate);
        cv.put(StoreItemColumn.PRICE, price);
        cv.put(StoreItemColumn.CONTENT_SIZE, contentSize);
        cv.put(StoreItemColumn.PREVIEW_IMAGE_LANDSCAPE, previewImageLandscape);
        cv.put(StoreItemColumn.PREVIEW_IMAGE_PORTRAIT, previewImagePortrait);
        cv.put(StoreItemColumn.VIEW_TYPE, viewType);
        cv.put(StoreItemColumn.CATE_ID, cateID);

        return cv;
    }

    /**
     * Builds the CREATE TABLE statement, with productID as the primary key, displayOrder as an
     * INTEGER defaulting to 0, and every other column as TEXT defaulting to the empty string.
     */
    public static String getCreateTableSQL() {
        StringBuilder sqlCreate = new StringBuilder();
        sqlCreate.append("CREATE TABLE ").append(StoreItem.TABLE_NAME).append(" (");
        sqlCreate.append(StoreItemColumn.PRODUCT_ID).append(" TEXT PRIMARY KEY,");
        sqlCreate.append(StoreItemColumn.ICON_URL).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.CONTENT_CATEGORY).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.DISPLAY_NAME).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.NAVIGATE_TO).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.DISPLAY_ORDER).append(" INTEGER DEFAULT 0,");
        sqlCreate.append(StoreItemColumn.APP_TYPE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.APP_ID).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.APP_PACKAGE_NAME).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.APP_SOURCE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.VERSION_CODE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.PUBLISHED_DATE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.PRICE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.CONTENT_SIZE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.PREVIEW_IMAGE_LANDSCAPE).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.PREVIEW_IMAGE_PORTRAIT).append(" TEXT DEFAULT '',");
        sqlCreate.append(StoreItemColumn.VIEW_TYPE).append(" TEXT DEFAULT '',");
        // The last column has no trailing comma, so a column added after it must add one here.
        sqlCreate.append(StoreItemColumn.CATE_ID).append(" TEXT DEFAULT ''");
        sqlCreate.append(")");

        return sqlCreate.toString();
    }
}
