/* Stand-in for HTC's com.htc.htcjavaflag.HtcBuildFlag (framework library not available here): this host is no HTC build, so no device, project or language flag is set and the Sense version reads "0". */
package com.htc.htcjavaflag;

public class HtcBuildFlag {

    public static final int Htc_DEVICE_flag = 0;
    public static final int Htc_PROJECT_flag = 0;
    public static final int Htc_LANGUAGE_flag = 0;

    /** A number as text; "0" means no Sense version. */
    public static final String Htc_Sense_Version = "0";

    public static final boolean HtcMultiTouchFlag = false;
}
