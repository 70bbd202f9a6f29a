/* Stand-in for HTC's com.htc.lib0.customization.HtcWrapCustomizationReader (framework library not available here): no customization on this host, so each getter returns the default passed in. */
package com.htc.lib0.customization;

public class HtcWrapCustomizationReader {

    HtcWrapCustomizationReader() {
    }

    public boolean readBoolean(String key, boolean defaultValue) {
        return defaultValue;
    }

    public int readInteger(String key, int defaultValue) {
        return defaultValue;
    }

    public String readString(String key, String defaultValue) {
        return defaultValue;
    }
}
