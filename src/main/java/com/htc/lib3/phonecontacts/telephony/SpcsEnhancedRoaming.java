package com.htc.lib3.phonecontacts.telephony;

import android.content.ContentResolver;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

/**
 * Helpers over Settings.Secure. Each on/off switch is stored under its own key as "1" or "0". Each
 * block list is one comma-delimited string that is read with delimitedStringContains.
 */
public class SpcsEnhancedRoaming {
    private static final String TAG = "SpcsEnhancedRoaming";
    /**
     * The preferred roaming style for Non-Sprint operators
     * @hide
     */
    public static final String ROAMING_TYPE_GSM = "gsm";
    /**
     * The preferred roaming style for Domestic Sprint support
     * @hide
     */
    public static final String ROAMING_TYPE_DOMESTIC = "domestic";
    /**
     * The preferred roaming style for International Sprint support
     * @hide
     */
    public static final String ROAMING_TYPE_INTERNATIONAL = "international";

    /**
     * DomesticDataRoamingAllowed
     * @hide
     */
    public static final String SPRINT_DOMESTIC_DATA_ROAMING =
        "sprint_domestic_data_roaming";

    /**
     * InternationalDataRoamingAllowed
     * @hide
     */
    public static final String SPRINT_INTERNATIONAL_DATA_ROAMING =
        "sprint_international_data_roaming";

    /**
     * DataRoaming Blocked, for string array data field
     * @hide
     */
    public static final String DATA_ROAMING_BLOCKED =
        "data_roaming_blocked";

    /**
     * DataRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_DOMESTIC_DATA_GUARD =
        "sprint_domestic_data_guard";

    /**
     * InternationalDataRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_INTERNATIONAL_DATA_GUARD =
        "sprint_international_data_guard";

    /**
     * DataRoamingGuard Blocked, for string array data field
     * @hide
     */
    public static final String DATA_ROAMING_GUARD_BLOCKED =
        "data_roaming_guard_blocked";

    /**
     * GsmDataRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_GSM_DATA_GUARD =
        "sprint_gsm_data_guard";

    /**
     * DomesticVoiceRoamingAllowed
     * @hide
     */
    public static final String SPRINT_DOMESTIC_VOICE_ROAMING =
        "sprint_domestic_voice_roaming";

    /**
     * InternationalVoiceRoamingAllowed
     * @hide
     */
    public static final String SPRINT_INTERNATIONAL_VOICE_ROAMING =
        "sprint_international_voice_roaming";

    /**
     * Voice Roaming Blocked, for string array data field
     * @hide
     */
    public static final String VOICE_ROAMING_BLOCKED =
        "voice_roaming_blocked";

    /**
     * DomesticVoiceRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_DOMESTIC_VOICE_GUARD =
        "sprint_domestic_voice_guard";

    /**
     * InternationalVoiceRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_INTERNATIONAL_VOICE_GUARD =
        "sprint_international_voice_guard";

    /**
     * VoiceRoamingGuard Blocked, for string array data field
     * @hide
     */
    public static final String VOICE_ROAMING_GUARD_BLOCKED =
        "voice_roaming_guard_blocked";

    /**
     * GsmVoiceRoamingGuardAllowed
     * @hide
     */
    public static final String SPRINT_GSM_VOICE_GUARD =
        "sprint_gsm_voice_guard";

    /**
     * SmsRoamingGuardAllowed, for string array data field
     * @hide
     */
    public static final String SMS_ROAMING_GUARD_ALLOWED =
        "sms_roaming_guard_allowed";

    /**
     * Helper function to retrieve a boolean setting for a specific key
     *
     * @param cr The ContentResolver to use for the query
     * @param name The key of the desired setting
     * @param def The default value if the key is not found
     *
     * @return Boolean value of the desired setting
     *
     * @hide
     */
    public static boolean getBoolean(ContentResolver cr, String name, boolean def) {
        // Any stored value other than "0" reads as true, so "false" or "2" both give true. def is
        // used only when the key is missing.
        String v = Settings.Secure.getString(cr, name);
        return (v != null) ? !"0".equals(v) : def;
    }

    /**
     * Helper function to set a boolean setting for a specific key.
     *
     * @param cr The ContentResolver to use for the query
     * @param name The string name of the setting to update
     * @param val The value to set the desired setting to
     *
     * @return True if the value was set, false on database errors
     *
     * @hide
     */
    public static boolean putBoolean(ContentResolver cr, String name, boolean val) {
        // Writes "1" or "0", the only two strings this class writes for a switch. getBoolean reads
        // "1" as true and "0" as false.
        return Settings.Secure.putString(cr, name, val ? "1" : "0");
    }

    /**
     * Helper function to returns true if delimitedString contains
     * item.
     *
     * @param delimitedString The delimitedString to look for item in
     * @param delimiter comma for example
     * @param item The item to look for.  Only item surrounded by
     *   delimiters (for example "dog" but not "hotdog") in
     *   delimitedString are counted.
     *
     * @return True if item is contained in delimitedString
     *
     * @hide
     */
    public static boolean delimitedStringContains(
        String delimitedString, char delimiter, String item) {
        // An empty list or an empty item always yields false.
        if (TextUtils.isEmpty(delimitedString) || TextUtils.isEmpty(item)) {
            return false;
        }
        int pos  = -1;
        int length = delimitedString.length();
        while (true) {
            // Searching from pos + 1 skips a rejected match and tries the next occurrence.
            // Example: "dog" in "hotdog,dog" first hits at 3, which is preceded by 't' and
            // rejected. It then hits at 7, which is preceded by ','. Since 7 + 3 == 10 == length,
            // the result is true.
            pos = delimitedString.indexOf(item, pos + 1);
            if (pos == -1) return false;

            // A match at index 0 needs no leading delimiter.
            if (pos > 0 && delimitedString.charAt(pos - 1) != delimiter) {
                // item doesn't start with delimiter
                continue;
            }

            // Example: "dog" in "dogs,cat" matches at 0, but index 3 holds 's'. The loop therefore
            // searches again from 1, finds nothing, and returns false.
            int expectedDelimiterPos = pos + item.length();
            if (expectedDelimiterPos == length) {
                // item at end of string
                return true;
            }
            // If the next character is not a delimiter, control falls through and the loop
            // searches again instead of returning.
            if (delimitedString.charAt(expectedDelimiterPos) == delimiter) {
                return true;
            }
        }
    }

    /**
     * Whether domestic or international data roaming is allowed for the
     * given roaming type.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     *
     * @return True if roaming is allowed, false otherwise or when the roaming type is unknown.
     *
     * @hide
     */
    public static final boolean isDataRoamingAllowed(
        ContentResolver cr, String roamingType) {
        boolean roamingAllowed = false;
        String provider = null;
        // roamingType must not be null, because equals is called on it. An unknown type logs an
        // error and returns false without reading any setting.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_DATA_ROAMING;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_DATA_ROAMING;
        } else {
            Log.e(TAG, "isDataRoamingAllowed error, unknown provider: " + roamingType);
            return roamingAllowed;
        }

        // A key that has never been written reads as false.
        return getBoolean(cr, provider, false);
    }

    /**
     * Sets whether to enable domestic or international data roaming for the
     * given roaming type. If the roaming settings should not be modified,
     * {@code isDataRoamingAllowed} can be used before calling this API.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     * @param enabled Current desired roaming setting for the specific Sprint roaming type
     *
     * @hide
     */
    public static final void setDataRoamingAllowed(
        ContentResolver cr, String roamingType, boolean enabled) {
        String provider = null;
        // An unknown type logs an error and writes nothing. ROAMING_TYPE_GSM counts as unknown
        // here; only the guard methods accept it.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_DATA_ROAMING;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_DATA_ROAMING;
        } else {
            Log.e(TAG, "setDataRoamingAllowed error, unknown provider: " + roamingType);
            return;
        }

        putBoolean(cr, provider, enabled);
    }

    /**
     * Get whether data roaming is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to look for in the blocked list.
     *
     * @return True if data roaming is blocked
     *
     * @hide
     */
    public static final boolean isDataRoamingBlocked(
        ContentResolver cr, String networkType) {
        String roamingSettings = Settings.Secure.getString(
            cr, DATA_ROAMING_BLOCKED);
        // A missing setting gives null, which reads as not blocked. networkType must appear
        // exactly between commas: "cdma" matches "gsm,cdma" but not "cdma2".
        return delimitedStringContains(roamingSettings, ',', networkType);
    }

    /**
     * Set whether data roaming is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to add to or remove from the blocked list.
     * @param block If true, roaming will be blocked.  If false, roaming will be unblocked
     *
     * @hide
     */
    public static final void setDataRoamingBlocked(
        ContentResolver cr, String networkType, boolean block) {
        // Writes only this one item, prefixed with '+' to block or '-' to unblock (for example
        // "+cdma"). The stored list is neither read nor rebuilt here. The read side looks for bare
        // items between commas.
        Settings.Secure.putString(cr, DATA_ROAMING_BLOCKED,
            block ? "+" + networkType : "-" + networkType);
    }

    /**
     * Whether domestic, international or GSM data roaming guard is allowed for
     * the given roaming type.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC},
     *        {@code ROAMING_TYPE_INTERNATIONAL} or {@code ROAMING_TYPE_GSM}
     *
     * @return True if the roaming guard is allowed, false otherwise or when the roaming type is unknown.
     *
     * @hide
     */
    public static final boolean isDataRoamingGuardAllowed(
        ContentResolver cr, String roamingType) {
        boolean roamingAllowed = false;
        String provider = null;
        // Unlike the plain roaming switches, the guard switches also accept ROAMING_TYPE_GSM,
        // which has its own key.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_DATA_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_DATA_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_GSM)) {
            provider = SPRINT_GSM_DATA_GUARD;
        } else {
            Log.e(TAG, "isDataRoamingGuardAllowed error, unknown provider: " + roamingType);
            return roamingAllowed;
        }

        return getBoolean(cr, provider, false);
    }

    /**
     * Sets whether to enable domestic, international or GSM data roaming guard
     * for the given roaming type. If the roaming settings should not be modified,
     * {@code isDataRoamingGuardAllowed} can be used before calling this API.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC},
     *        {@code ROAMING_TYPE_INTERNATIONAL} or {@code ROAMING_TYPE_GSM}
     * @param enabled Current desired roaming setting for the specific Sprint roaming type
     *
     * @hide
     */
    public static final void setDataRoamingGuardAllowed(
        ContentResolver cr, String roamingType, boolean enabled) {
        String provider = null;
        // Uses the same type-to-key mapping as isDataRoamingGuardAllowed. Reads and writes must
        // agree on the key, or a stored guard will never be seen.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_DATA_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_DATA_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_GSM)) {
            provider = SPRINT_GSM_DATA_GUARD;
        } else {
            Log.e(TAG, "setDataRoamingGuardAllowed error, unknown provider: " + roamingType);
            return;
        }

        putBoolean(cr, provider, enabled);
    }

    /**
     * Get whether data roaming guard is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to look for in the blocked list.
     *
     * @return True if data roaming guard is blocked
     *
     * @hide
     */
    public static final boolean isDataRoamingGuardBlocked(
        ContentResolver cr, String networkType) {
        String roamingGuardSettings = Settings.Secure.getString(
            cr, DATA_ROAMING_GUARD_BLOCKED);
        // Reads its own list key, separate from the plain data roaming block list. The matching
        // rules are the same.
        return delimitedStringContains(roamingGuardSettings, ',', networkType);
    }

    /**
     * Set whether data roaming guard is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to add to or remove from the blocked list.
     * @param block If true, roaming will be blocked.  If false, roaming will be unblocked
     *
     * @hide
     */
    public static final void setDataRoamingGuardBlocked(
        ContentResolver cr, String networkType, boolean block) {
        // Uses the same prefixed single-item form as setDataRoamingBlocked, but writes to the
        // guard list key.
        Settings.Secure.putString(cr, DATA_ROAMING_GUARD_BLOCKED,
            block ? "+" + networkType : "-" + networkType);
    }

    /**
     * Whether domestic or international voice roaming is allowed for the
     * given roaming type.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     *
     * @return True if roaming is allowed, false otherwise or when the roaming type is unknown.
     *
     * @hide
     */
    public static final boolean isVoiceRoamingAllowed(
        ContentResolver cr, String roamingType) {
        boolean roamingAllowed = false;
        String provider = null;
        // Mirrors the data roaming mapping with the voice keys. Only the domestic and
        // international types are accepted, and a null type throws.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_VOICE_ROAMING;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_VOICE_ROAMING;
        } else {
            Log.e(TAG, "isVoiceRoamingAllowed error, unknown provider: " + roamingType);
            return roamingAllowed;
        }

        return getBoolean(cr, provider, false);
    }

    /**
     * Sets whether to enable domestic or international voice roaming for the
     * given roaming type. If the roaming settings should not be modified,
     * {@code isVoiceRoamingAllowed} can be used before calling this API.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     * @param enabled Current desired roaming setting for the specific Sprint roaming type
     *
     * @hide
     */
    public static final void setVoiceRoamingAllowed(
        ContentResolver cr, String roamingType, boolean enabled) {
        String provider = null;
        // An unknown type, including ROAMING_TYPE_GSM, logs an error and leaves the settings
        // untouched.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_VOICE_ROAMING;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_VOICE_ROAMING;
        } else {
            Log.e(TAG, "setVoiceRoamingAllowed error, unknown provider: " + roamingType);
            return;
        }

        putBoolean(cr, provider, enabled);
    }

    /**
     * Get whether voice roaming is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to look for in the blocked list.
     *
     * @return True if voice roaming is blocked
     *
     * @hide
     */
    public static final boolean isVoiceRoamingBlocked(
        ContentResolver cr, String networkType) {
        String roamingSettings = Settings.Secure.getString(
            cr, VOICE_ROAMING_BLOCKED);
        // A missing voice block list reads as not blocked.
        return delimitedStringContains(roamingSettings, ',', networkType);
    }

    /**
     * Set whether voice roaming is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to add to or remove from the blocked list.
     * @param block If true, roaming will be blocked.  If false, roaming will be unblocked
     *
     * @hide
     */
    public static final void setVoiceRoamingBlocked(
        ContentResolver cr, String networkType, boolean block) {
        // Uses the same "+item" / "-item" write form as the data block setter.
        Settings.Secure.putString(cr, VOICE_ROAMING_BLOCKED,
            block ? "+" + networkType : "-" + networkType);
    }

    /**
     * Whether domestic, international or GSM voice roaming guard is allowed for
     * the given roaming type.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC},
     *        {@code ROAMING_TYPE_INTERNATIONAL} or {@code ROAMING_TYPE_GSM}
     *
     * @return True if the roaming guard is allowed, false otherwise or when the roaming type is unknown.
     *
     * @hide
     */
    public static final boolean isVoiceRoamingGuardAllowed(
        ContentResolver cr, String roamingType) {
        boolean roamingAllowed = false;
        String provider = null;
        // Guard lookups accept all three roaming types. Anything else logs an error and returns
        // false.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_VOICE_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_VOICE_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_GSM)) {
            provider = SPRINT_GSM_VOICE_GUARD;
        } else {
            Log.e(TAG, "isVoiceRoamingGuardAllowed error, unknown provider: " + roamingType);
            return roamingAllowed;
        }

        return getBoolean(cr, provider, false);
    }

    /**
     * Sets whether to enable domestic, international or GSM voice roaming guard
     * for the given roaming type. If the roaming settings should not be modified,
     * {@code isVoiceRoamingGuardAllowed} can be used before calling this API.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC},
     *        {@code ROAMING_TYPE_INTERNATIONAL} or {@code ROAMING_TYPE_GSM}
     * @param enabled Current desired roaming setting for the specific Sprint roaming type
     *
     * @hide
     */
    public static final void setVoiceRoamingGuardAllowed(
        ContentResolver cr, String roamingType, boolean enabled) {
        String provider = null;
        // Must use the same keys as isVoiceRoamingGuardAllowed so that a written value is read
        // back.
        if (roamingType.equals(ROAMING_TYPE_DOMESTIC)) {
            provider = SPRINT_DOMESTIC_VOICE_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_INTERNATIONAL)) {
            provider = SPRINT_INTERNATIONAL_VOICE_GUARD;
        } else if (roamingType.equals(ROAMING_TYPE_GSM)) {
            provider = SPRINT_GSM_VOICE_GUARD;
        } else {
            Log.e(TAG, "Settings.setVoiceRoamingGuardAllowed error, unknown provider: " + roamingType);
            return;
        }

        putBoolean(cr, provider, enabled);
    }

    /**
     * Get whether voice roaming guard is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to look for in the blocked list.
     *
     * @return True if voice roaming guard is blocked
     *
     * @hide
     */
    public static final boolean isVoiceRoamingGuardBlocked(
        ContentResolver cr, String networkType) {
        String roamingSettings = Settings.Secure.getString(
            cr, VOICE_ROAMING_GUARD_BLOCKED);
        // Matching is exact between commas, as for the other block lists.
        return delimitedStringContains(roamingSettings, ',', networkType);
    }

    /**
     * Set whether voice roaming guard is blocked or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param networkType The item to add to or remove from the blocked list.
     * @param block If true, roaming will be blocked.  If false, roaming will be unblocked
     *
     * @hide
     */
    public static final void setVoiceRoamingGuardBlocked(
        ContentResolver cr, String networkType, boolean block) {
        // Writes the prefixed single item to the voice guard list key.
        Settings.Secure.putString(cr, VOICE_ROAMING_GUARD_BLOCKED,
            block ? "+" + networkType : "-" + networkType);
    }

    /**
     * Whether sms roaming guard is allowed for the given roaming type.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     *
     * @return True if sms roaming guard is allowed
     *
     * @hide
     */
    public static final boolean isSmsRoamingGuardAllowed(
        ContentResolver cr, String roamingType) {
        String settings = Settings.Secure.getString(
            cr, SMS_ROAMING_GUARD_ALLOWED);

        // This list holds roaming types rather than network types, so roamingType itself is the
        // item looked for. A type that is absent, or a missing setting, gives false.
        return delimitedStringContains(settings, ',', roamingType);
    }

    /**
     * Set whether sms roaming guard is allowed or not.
     *
     * @param cr The ContentResolver to use for the query
     * @param roamingType {@code ROAMING_TYPE_DOMESTIC} or
     *        {@code ROAMING_TYPE_INTERNATIONAL}
     * @param block If true, sms roaming guard will be set.  If false, sms roaming guard will be removed
     * @hide
     */
    public static final void setSmsRoamingGuardAllowed(
        ContentResolver cr, String roamingType, boolean block) {
        // true writes "+" followed by the type and false writes "-" followed by it, the same
        // prefixed form used by the block list setters.
        Settings.Secure.putString(cr, SMS_ROAMING_GUARD_ALLOWED,
            block ? "+" + roamingType : "-" + roamingType);
    }

}
