/* Stand-in for HTC's com.htc.lib0.customization.HtcWrapCustomizationManager (framework library not available here): this host has no customization, so every reader it gives is empty. */
package com.htc.lib0.customization;

public class HtcWrapCustomizationManager {

    public HtcWrapCustomizationManager() {
    }

    /** Returns a reader for the named category; here it holds no values. */
    public HtcWrapCustomizationReader getCustomizationReader(String name, int type, boolean isSystem) {
        return new HtcWrapCustomizationReader();
    }
}
