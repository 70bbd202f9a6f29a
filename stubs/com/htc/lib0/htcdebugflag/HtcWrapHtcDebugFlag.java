/* Stand-in for HTC's com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag (framework library not available here): this host has no HTC debug build flags. */
package com.htc.lib0.htcdebugflag;

public class HtcWrapHtcDebugFlag {

    /** HTC debug builds set this; this host is no such build. */
    public static final boolean Htc_DEBUG_flag = false;
}
