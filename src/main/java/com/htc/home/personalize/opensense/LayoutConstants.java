/*
 * Picks a resolution class from the device build flag once, when the class loads, and uses it to
 * index a four-entry table to set DRM_MESSAGE_SIZE. Flag values not listed fall into the high
 * resolution large screen class.
 */
package com.htc.home.personalize.opensense;

import com.htc.htcjavaflag.HtcBuildFlag;

public class LayoutConstants {

    private static final int LOW_RESOLUTION = 0;
    private static final int HIGH_RESOLUTION_LARGE_SCREEN = 1;
    private static final int HIGH_RESOLUTION_SMALL_SCREEN = 2;
    private static final int HDPI = 3;

    private static int RESOLUTION = HIGH_RESOLUTION_LARGE_SCREEN;

    public static final int[] DRM_MESSAGE_SIZE_ARY;

    public final static int DRM_MESSAGE_SIZE;

    static {
        switch (HtcBuildFlag.Htc_DEVICE_flag) {
        case 8:
        case 11:
        case 12:
        case 96:
            RESOLUTION = LOW_RESOLUTION;
            break;
        case 9:
        case 10:
        case 25:
        case 64:
        case 145:
            RESOLUTION = HIGH_RESOLUTION_SMALL_SCREEN;
            break;
        case 120:
            RESOLUTION = HDPI;
            break;
        default:
            RESOLUTION = HIGH_RESOLUTION_LARGE_SCREEN;
            break;
        }
        // Entries follow the class constants 0 to 3: low resolution and HDPI get 12, both high
        // resolution classes get 18.
        DRM_MESSAGE_SIZE_ARY = new int[] { 12, 18, 18, 12 };
        DRM_MESSAGE_SIZE = DRM_MESSAGE_SIZE_ARY[RESOLUTION];
    }
}
