/*
 * Holds fixed settings for the album code: identifiers for album categories, a download path and
 * supported video types, key strings for passing image and video query parts, and switches for
 * logging, caching, decoding and DRM. Several values are computed once at class load from
 * HtcBuildFlag device, project and multi-touch flags, so they vary between builds but stay fixed
 * for a run.
 */
package com.htc.home.personalize.opensense;

import com.htc.htcjavaflag.HtcBuildFlag;

public class Constants {
    public static final String ALL_PHOTOS = "com.htc.HTCAlbum.ALL_PHOTOS";
    public static final String ALL_VIDEOS = "com.htc.HTCAlbum.ALL_VIDEOS";
    public static final String ALL_DOWNLOADS = "com.htc.HTCAlbum.ALL_DOWNLOADS";
    public static final String CAMERA_SHOTS = "com.htc.HTCAlbum.CAMERA_SHOTS";
    public static final String LOCAL_FOLDER = "com.htc.HTCAlbum.LOCAL_FOLDER";
    public static final String PHONE_STORAGE = "com.htc.HTCAlbum.PHONE_STORAGE";
    public static final String MY_FAVORITES = "com.htc.HTCAlbum.MY_FAVORITES";
    public static final String DUMMY = "com.htc.HTCAlbum.DUMMY";
    /**
     * Chosen once at class load from the device build flag, so every reader sees the same path for
     * the whole run.
     */
    public static final String ALL_DOWNLOAD_PATH = HtcBuildFlag.Htc_DEVICE_flag == 25 ? "/sdcard/MyCollections/" : "/sdcard/download/";
    /**
     * True for only one device and project flag pair; it also decides the last entry of
     * SUPPORT_VIDEO_TYPES.
     */
    public static final boolean ENABLE_DIVXDRM = HtcBuildFlag.Htc_DEVICE_flag == 9
                    && HtcBuildFlag.Htc_PROJECT_flag == 113;
    /**
     * The array always has four entries: the last is video/avi when ENABLE_DIVXDRM is true and
     * null otherwise, so code reading it must allow a null element.
     */
    public static final String[] SUPPORT_VIDEO_TYPES = {
        "video/mp4",
        "video/3gpp",
        "video/x-ms-wmv",
        ENABLE_DIVXDRM ? "video/avi":null
    };
    public static final boolean SHOW_MAP_ON_MENU = true;

    /**
     * Zoom controls are on only for builds without the multi-touch flag.
     */
    public static final boolean ENABLE_ZOOM_CONTROLS = !HtcBuildFlag.HtcMultiTouchFlag;

    /**
     * Key strings under which the image and video query parts (args, where clause, sort order,
     * projection, URI) and item details are stored and read back.
     */
    public static final String KEY_IMAGE_ARGS        = "image_args";
    public static final String KEY_IMAGE_WHERE       = "image_where";
    public static final String KEY_IMAGE_SORT_ORDER  = "image_sort_order";
    public static final String KEY_IMAGE_PROJECTION  = "image_projection";
    public static final String KEY_IMAGE_URI         = "image_uri";
    public static final String KEY_IMAGE_PHONE_URI   = "image_uri_phone";
    public static final String KEY_VIDEO_ARGS        = "video_args";
    public static final String KEY_VIDEO_WHERE       = "video_where";
    public static final String KEY_VIDEO_URI         = "video_uri";
    public static final String KEY_VIDEO_SORT_ORDER  = "video_sort_order";
    public static final String KEY_VIDEO_PROJECTION  = "video_projection";
    public static final String KEY_SERVICE_TYPE  = "servicetype";
    public static final String KEY_FOLDER_TYPE = "folder_type";
    public static final String KEY_ITEM_THUMB  =  "itemThumb";
    public static final String KEY_USER_NAME  =  "itemName";
    public static final String KEY_ITEM_INDEX =  "itemIndex";

    /**
     * Unlike the final switches below, these two are mutable and can be toggled at run time; final
     * boolean constants are inlined by javac into the classes that read them, so changing one
     * needs those classes rebuilt.
     */
    public static boolean KEEPED_LOG = false;
    public static boolean DBG = false;
    public static final boolean SAVE_FIT_TO_SCREEN_THUMB = false;
    public static final boolean ORIENTAION_LOG = false;
    public static final boolean ZOOM_LOG = false;
    public static final boolean ZOOMING_FREE_ROTATE = false;
    public static final boolean mUseNativeCache = true;
    public static final boolean mUseCacheInFullScreen = true;
    public static final boolean USE_DRM_2 = false;
    public static final boolean USE_DLG_IN_DRM_V1 = false;
    public static final boolean USE_PARTIAL_DECODE = false;
    public static final boolean USE_HQ_DECODE = true;
    public static final boolean BEST_FIT_LANDSCAPE_VIEW_PORTRAIT_IMAGE = false;
    public static final String WMDRM_MIMETYPE = "video/x-wmv-drm";
    public static final boolean FULLSCREEN_MAIN_THREAD = false;
    
    public static final boolean ENABLE_WMDRM = HtcBuildFlag.Htc_DEVICE_flag==0;
}
