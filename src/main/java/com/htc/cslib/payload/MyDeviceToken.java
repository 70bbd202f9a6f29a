/*
 * Holds device token fields; the Boolean flags stay null when unset.
 */
package com.htc.cslib.payload;

public class MyDeviceToken {

    public static class WDeviceToken {
        public String AuthKey;
        public Boolean IsEmailVerified;
        public Boolean IsHandsetVerified;
    }
}
