package com.htc.home.personalize.util;

/**
 * Ringtone file paths, Settings.System keys and ringtone type codes used by SimpleModeUtil.
 */
public class SoundConst {
    public static final String NORMAL_RINGTONE = "/system/media/audio/ringtones/Dahlia.flac";
    public static final String SIMPLE_RINGTONE = "/system/media/audio/ringtones/Gladiola.flac";

    public static final String RINGTONE_SIMPLE_MODE = "ringtone_simple_mode";
    public static final String RINGTONE_NORMAL_MODE = "ringtone_normal_mode";

    public static final String RADIO_MODE_GSM = "mode_gsm";
    public static final String RADIO_MODE_CDMA = "mode_cdma";
    public static final String RADIO_MODE_WCDMA = "mode_wcdma";

    public static final int TYPE_RINGTONE = 10;
    //  TYPE_RINGTONE_GSM is only for GSM radio mode
    public static final int TYPE_RINGTONE_GSM = 1;
    //  TYPE_RINGTONE_CDMA is only for CDMA radio mode
    public static final int TYPE_RINGTONE_CDMA = 2;
    //  TYPE_RINGTONE_WCDMA is only for WCDMA radio mode
    public static final int TYPE_RINGTONE_WCDMA = 3;

    /**
     * Codes for the stored per-mode ringtones. They differ from the live types 1-3 and 10, so a
     * switch cannot confuse the two.
     */
    public static final int TYPE_RINGTONE_SIMPLE_MODE = 210;
    public static final int TYPE_RINGTONE_NORMAL_MODE = 110;
}
