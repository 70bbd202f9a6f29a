package com.htc.lib3.phonecontacts.telephony;

/**
 * Reads constants of framework classes that have no public API.
 */
class HtcReflector {
    /** The value of the static field of the named class; throws when the class or field is missing. */
    static Object invokeField(String className, String fieldName) throws Exception {
        java.lang.reflect.Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
