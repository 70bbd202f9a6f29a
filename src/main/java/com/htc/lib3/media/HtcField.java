package com.htc.lib3.media;

import java.lang.reflect.Field;

/**
 * A field of a framework class looked up by name, for constants that have no public API. A field
 * the class lacks reads as Integer.MIN_VALUE, the NOT_SUPPORT value of the callers.
 */
class HtcField {
    private final String mName;
    private Field mField;

    HtcField(String name) {
        mName = name;
    }

    static void initFields(HtcField[] list, Class<?> clazz) {
        for (HtcField field : list) {
            try {
                field.mField = clazz.getField(field.mName);
            } catch (NoSuchFieldException e) {
                field.mField = null;
            }
        }
    }

    /** The int value of the field on receiver (null for a static field). */
    static int getFileld_int(HtcField field, Object receiver) {
        if (field.mField == null) {
            return Integer.MIN_VALUE;
        }
        try {
            return field.mField.getInt(receiver);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            return Integer.MIN_VALUE;
        }
    }
}
