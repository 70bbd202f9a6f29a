/* Stand-in for HTC's com.htc.lib0.media.zoe.HtcZoeMetadata (framework library not available here): the Zoe metadata key tables; this host's media framework records no Zoe metadata, so its tables hold no key. */
package com.htc.lib0.media.zoe;

import java.util.Collections;
import java.util.Set;

public class HtcZoeMetadata {
    private static final Set<String> sIntKeys = Collections.emptySet();
    private static final Set<String> sStringKeys = Collections.emptySet();
    private static final Set<String> sDataKeys = Collections.emptySet();
    private static final Set<String> sReadOnlyKeys = Collections.emptySet();

    public static boolean isMetadataKeyValidForInt(String key) {
        return sIntKeys.contains(key);
    }

    public static boolean isMetadataKeyValidForString(String key) {
        return sStringKeys.contains(key);
    }

    public static boolean isDataKeyValid(String key) {
        return sDataKeys.contains(key);
    }

    public static boolean isKeyReadOnly(String key) {
        return sReadOnlyKeys.contains(key);
    }
}
