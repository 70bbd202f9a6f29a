/* Stand-in for HTC's com.htc.lib0.HDKLib0Util (framework library not available here): answers as this host is, not an HTC or ODM device and no HDK base. */
package com.htc.lib0;

import android.content.Context;

public class HDKLib0Util {

    /** This host is not an HTC device. */
    public static boolean isHTCDevice() {
        return false;
    }

    /** This host is not an ODM device of HTC either. */
    public static boolean isODMDevice(Context context) {
        return false;
    }

    /** No HDK base is installed here, so the version is 0. */
    public static int getHDKBaseVersion() {
        return 0;
    }

    /** Thrown by the HDK wrappers when the underlying HTC call is missing or fails. */
    public static class HDKException extends Exception {
        public HDKException() {
            super();
        }

        public HDKException(String message) {
            super(message);
        }
    }
}
