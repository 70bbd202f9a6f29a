/*
 * Exposes telephony constants whose values are looked up by class and field name in internal
 * platform classes, through HtcReflector.invokeField, when each nested class is first initialized.
 * A failed string lookup leaves the constant null, and a failed int lookup leaves it -1.
 */
package com.htc.lib3.phonecontacts.telephony;

public class Constants {

    public static class TelephonyIntent {
        /**
         * Resolved once, when TelephonyIntent is initialized. The other two constants here are
         * fixed literals.
         */
        public static final String ACTION_EXTRA_SIM_STATE_CHANGED = getStringFieldValue(
                "com.android.internal.telephony.TelephonyIntents", "ACTION_EXTRA_SIM_STATE_CHANGED");
        public static final String ACTION_SIM_STATE_CHANGED_EXT = "com.htc.intent.action.SIM_STATE_CHANGED_EXT";
        public static final String EXTRA_NETWORK_STATE = "networkState";
    }

    /**
     * Any exception from the lookup or the String cast is swallowed and null is returned, so a
     * caller cannot tell a missing field from one that holds null.
     */
    public static String getStringFieldValue(String className, String field) {
        String value = null;
        try {
            value = (String)HtcReflector.invokeField(className, field);
        } catch (Exception ex) {
        }
        return value;
    }

    /**
     * Starts at -1 so that a thrown exception, including a failed Integer cast, leaves -1 as the
     * result.
     */
    public static Integer getIntFieldValue(String className, String field) {
        Integer value = -1;
        try {
            value = (Integer)HtcReflector.invokeField(className, field);
        } catch (Exception ex) {
        }
        return value;
    }

    public static class HtcIccCardConstants {
        // Card type
        public static final int UICC_TYPE_2G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_2G");
        public static final int UICC_TYPE_3G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_3G");
        public static final int UICC_TYPE_4G = getIntFieldValue("com.android.internal.telephony.IccCardConstants", "UICC_TYPE_4G");

        // Intent extra keys for ICC status
        public static final String INTENT_KEY_ICC_PROVISIONED = getStringFieldValue("com.android.internal.telephony.IccCardConstants",
                "INTENT_KEY_ICC_PROVISIONED");
        public static final String INTENT_KEY_ICC_TYPE = getStringFieldValue("com.android.internal.telephony.IccCardConstants",
                "INTENT_KEY_ICC_TYPE");
        public static final String INTENT_KEY_ICC_OPERATOR_NUMERIC = getStringFieldValue("com.android.internal.telephony.IccCardConstants",
                "INTENT_KEY_ICC_OPERATOR_NUMERIC");
    }
}
