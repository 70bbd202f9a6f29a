/*
 * Reads named static fields from a platform class loaded by name, so callers can use those
 * constants without a compile-time dependency on it. The FieldName enum maps each supported
 * constant to its field name. getHtcIntents loads and caches the class, getFieldValue finds and
 * reads the field, and getString casts that value to String. Missing classes and fields, and
 * failed reads, are reported as HDKException.
 */
package com.htc.lib3.wrap.intent;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.Field;

/** {@hide}
  */
public class HtcIntents {
    /** @hide */
    public enum FieldName {
        /**
         * These constants refer to private static finals declared further down. The forward
         * reference compiles because the strings are compile-time constants.
         */
        ACTION_QUICKBOOT_POWEROFF(sACTION_QUICKBOOT_POWEROFF),
        ACTION_QUICKBOOT_POWERON(sACTION_QUICKBOOT_POWERON),
        ACTION_COVER_CLOSED(sACTION_COVER_CLOSED),
        EXTRA_COVER_NORTH(sEXTRA_COVER_NORTH),
        EXTRA_COVER_STATE(sEXTRA_COVER_STATE);
        private String fieldName;

        FieldName(String fileName) {
            this.fieldName = fileName;
        }

        public String getFieldName() {
            return fieldName;
        }
    }

    /** @hide */
    private static final String HTC_INTENTS_CLASS = "com.htc.content.HtcIntents";

    /** @hide */
    private static final String sACTION_QUICKBOOT_POWEROFF = "ACTION_QUICKBOOT_POWEROFF";

    /** @hide */
    private static final String sACTION_QUICKBOOT_POWERON = "ACTION_QUICKBOOT_POWERON";

    /** @hide */
    private static final String sACTION_COVER_CLOSED = "ACTION_COVER_CLOSED";

    /** @hide */
    private static final String sEXTRA_COVER_NORTH = "EXTRA_COVER_NORTH";

    /** @hide */
    private static final String sEXTRA_COVER_STATE = "EXTRA_COVER_STATE";

    /**
     * Cached class, which stays null after a failed load, so each later call retries the lookup.
     */
    private static Class sHtcIntents = null;

    private static Class getHtcIntents() {
        if (sHtcIntents == null) {
            try {
                sHtcIntents = Class.forName(HTC_INTENTS_CLASS);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        return sHtcIntents;
    }

    /** @hide */
    protected Object getFieldValue(FieldName fieldName) throws HDKLib0Util.HDKException {
        Field field = null;
        Object fieldValue = null;
        Class htcIntent = getHtcIntents();

        //check htcIntent is exist or not
        if(htcIntent == null) {
            throw new HDKLib0Util.HDKException("get Class HtcIntents==null");
        }
        //check field is exist or not

        try {
            // getDeclaredField finds only fields declared on that class itself. A missing field is
            // logged here and then reported as an HDKException below.
            field = htcIntent.getDeclaredField(fieldName.getFieldName());
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if(field == null) {
            throw new HDKLib0Util.HDKException("getDeclaredField "+fieldName.getFieldName() +"==null");
        }

        try {
            // Passing null as the target reads a static field.
            fieldValue = field.get(null);
        } catch (IllegalAccessException e) {
            throw new HDKLib0Util.HDKException("get field object failed with IllegalAccessException");
        } catch (IllegalArgumentException e) {
            throw new HDKLib0Util.HDKException("get field object failed with IllegalArgumentException");
        }
        return fieldValue;
    }

    /** @hide */
    public String getString(FieldName fieldName)  throws HDKLib0Util.HDKException {
        String value;
        // A field whose value is not a String fails this cast with ClassCastException rather than
        // HDKException.
        value = (String) getFieldValue(fieldName);
        return value;
    }
}
