/*
 * Reads device customization flags and turns them into simple answers for callers. Boolean and
 * string flags are read from the shared static reader on every call, each with its own default
 * when the flag is absent. The performance level comes from a separate reader for the lockscreen
 * category. It is read once on first use and cached in static fields, which isLowEndDevice then
 * checks.
 */
package com.htc.home.personalize.util;

import com.htc.lib0.customization.HtcWrapCustomizationManager;
import com.htc.lib0.customization.HtcWrapCustomizationReader;

public class AccCustomizationUtil {

	public static final int RADIO_TYPE_UMTS = 1;
    public static final int RADIO_TYPE_CDMA = 2;
    public static final int RADIO_TYPE_TDSCDMA = 3;

	public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_TABLET = 2;
	private static final String FLAG_SENSE_VERSION = "sense_version";
	private static final String FLAG_DEFAULT_BLINK_FEED = "default_blink_feed";
    private static final String FLAG_IS_IDDA_DEVICE = "isidda_device";

	private static final String LOG_TAG = Logger.getLogTag(AccCustomizationUtil.class);

	/**
	 * Built once when the class loads; the blink feed, version, IDDA and China flags all read
	 * through it, while the performance level uses its own reader.
	 */
	private static HtcWrapCustomizationReader s_CustomizationReader = new HtcWrapCustomizationManager()
							.getCustomizationReader("Prism", 1, false);

	public static boolean readDefaultBlinkFeed() {

		boolean bDefaultBlinkFeed = s_CustomizationReader.readBoolean(FLAG_DEFAULT_BLINK_FEED, true);
		Logger.d(LOG_TAG, "readDefaultBlinkFeed: " + bDefaultBlinkFeed);

		return bDefaultBlinkFeed;
	}

	public static String readSenseVersion() {

		String strSenseVersion = s_CustomizationReader.readString(FLAG_SENSE_VERSION, "5.5");
		Logger.d(LOG_TAG, "readSenseVersion: " + strSenseVersion);

		return strSenseVersion;
	}

	public static boolean readIsIddaDevice() {

		boolean bIsIddaDevice = s_CustomizationReader.readBoolean(FLAG_IS_IDDA_DEVICE, false);
		Logger.d(LOG_TAG, "readIsIddaDevice: " + bIsIddaDevice);

		return bIsIddaDevice;
	}

	/**
	 * Thresholds for isLowEndDevice; larger levels are treated as lower-end devices.
	 */
	public static final int HIGH_END_DEVICE = 80;
	public static final int MIDDLE_END_DEVICE = 90;
	public static final int LOW_END_DEVICE = 100;

	private static final String KEY_DEVICE_PERFORMANCE_LEVEL = "device_performance_level";
	private static final String CATEGORY_HTCLOCKSCREEN = "HtcLoccksreen";

	/**
	 * Lazy cache of the performance level; only onInit writes these fields.
	 */
	private static boolean S_INIT = false;
	private static int S_DEVICE_PERFORMANCE_LEVEL = HIGH_END_DEVICE;

	private static void onInit() {
		if (!S_INIT) {
			HtcWrapCustomizationManager customizationManager = new HtcWrapCustomizationManager();
			HtcWrapCustomizationReader customizationReader = null;

			if (customizationManager != null) {
				customizationReader = customizationManager.getCustomizationReader(
						CATEGORY_HTCLOCKSCREEN,
						DEVICE_TYPE_PHONE, false);
			}

			if (customizationReader != null) {
				S_DEVICE_PERFORMANCE_LEVEL = customizationReader
						.readInteger(KEY_DEVICE_PERFORMANCE_LEVEL, HIGH_END_DEVICE);
				Logger.i(LOG_TAG, "onInit - S_DEVICE_PERFORMANCE_LEVEL: "
						+ S_DEVICE_PERFORMANCE_LEVEL);
			}

			// The flag is set even when no reader was obtained, so a failed lookup is not retried
			// and the level stays HIGH_END_DEVICE.
			S_INIT = true;
		}
	}

	private static int getDevicePerformanceLevel() {
		if (!S_INIT)
			onInit();

		return S_DEVICE_PERFORMANCE_LEVEL;
	}

	public static boolean isLowEndDevice() {
		final int degree = getDevicePerformanceLevel();
		boolean isLowEndDevice = false;
		// Any level above HIGH_END_DEVICE counts as low end: 80 gives false, while 90
		// (MIDDLE_END_DEVICE) and 100 both give true.
		if (degree <= HIGH_END_DEVICE) {
			isLowEndDevice = false;
		} else if (degree < LOW_END_DEVICE && degree > HIGH_END_DEVICE) {
			isLowEndDevice = true;
		} else if (degree >= LOW_END_DEVICE) {
			isLowEndDevice = true;
		}
		return isLowEndDevice;
	}

/////////////////BlockChinaUtils/////////////////
	private static final String APPLICATION_PRISM = "Prism";
	private static final String FLAG_CHINA_SENSE = "support_china_sense_feature";

	public static boolean isChinaSense() {
		// Read fresh on every call and false when the flag is absent.
		return s_CustomizationReader.readBoolean(FLAG_CHINA_SENSE, false);
	}
/////////////////BlockChinaUtils/////////////////

}
