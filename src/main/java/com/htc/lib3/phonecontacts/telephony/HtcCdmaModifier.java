/*
 * Calls static methods of an internal CDMA telephony class, and reads one of its static fields,
 * through reflection. The class and each Method are found on first use and cached in static
 * fields, so later calls skip the lookup. If a lookup throws, nothing is cached and the next call
 * tries again. Every public wrapper turns any Throwable into a NoSuchMethodException with no
 * message, which covers a missing class or member, access errors, exceptions thrown by the target
 * and bad casts. The original cause is dropped.
 */
package com.htc.lib3.phonecontacts.telephony;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class HtcCdmaModifier {

    /**
     * Found with getDeclaredMethod rather than getMethod, so it matches only a method declared on
     * the class itself, whatever its access.
     */
    private static Method methodLoadChameleonADCData;
    private static Class classHtcCdmaModifier = null;
    private static Method methodGetACGSercviceName = null;
    private static Method methodGetCellSouthCallerName = null;
    private static Method methodGetServiceName = null;
    private static Method methodOverwriteCallerName = null;
    private static Method methodIsN11Number = null;
    /**
     * Holds the cached field value. The flag below separates "not read yet" from a read that
     * returned null.
     */
    private static String sEmergencyDisplaySprint = null;
    private static boolean sEmergencyDisplaySprintIsRead = false;

    /**
     * Class.forName either returns a class or throws ClassNotFoundException. On a throw the cache
     * stays null and the next call retries.
     */
    private static Class getHtcCdmaModifierClass() throws ClassNotFoundException {
        if (classHtcCdmaModifier == null) {
            classHtcCdmaModifier = Class.forName("com.android.internal.telephony.cdma.HtcCdmaModifier");
        }
        return classHtcCdmaModifier;
    }

    /**
     * Looks up a public method taking one String. A NoSuchMethodException propagates to the
     * wrapper, and the cache stays null.
     */
    private static Method getGetACGServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class sClass = getHtcCdmaModifierClass();
        if (sClass != null && methodGetACGSercviceName == null) {
            methodGetACGSercviceName = sClass.getMethod("getACGServiceName", new Class[] {
                String.class
            });
        }
        return methodGetACGSercviceName;
    }

    /**
     * A null receiver makes this a static call. The target's return value passes through
     * unchanged, null included. A non-String result fails the cast and surfaces as
     * NoSuchMethodException.
     */
    public static String getACGServiceName(String num) throws NoSuchMethodException {
        String ret = null;
        try {
            Method getACGServiceNameMethod = getGetACGServiceNameMethod();
            if (getACGServiceNameMethod != null) {
                ret = (String) getACGServiceNameMethod.invoke(null, num);
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }


    private static Method getGetCellSouthCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class sClass = getHtcCdmaModifierClass();
        if (sClass != null && methodGetCellSouthCallerName == null) {
            methodGetCellSouthCallerName = sClass.getMethod("getCellSouthCallerName", new Class[] {
                String.class
            });
        }
        return methodGetCellSouthCallerName;
    }

    /**
     * Follows the same find-then-invoke pattern as getACGServiceName, with the same mapping of
     * every failure to NoSuchMethodException.
     */
    public static String getCellSouthCallerName(String num) throws NoSuchMethodException {
        String ret = null;
        try {
            Method getCellSouthCallerNameMethod = getGetCellSouthCallerNameMethod();
            if (getCellSouthCallerNameMethod != null) {
                ret = (String) getCellSouthCallerNameMethod.invoke(null, num);
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method getGetGetServiceNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class sClass = getHtcCdmaModifierClass();
        if (sClass != null && methodGetServiceName == null) {
            methodGetServiceName = sClass.getMethod("getServiceName", new Class[] {
                String.class
            });
        }
        return methodGetServiceName;
    }

    /**
     * Follows the same pattern, using the cached getServiceName method.
     */
    public static String getServiceName(String num) throws NoSuchMethodException {
        String ret = null;
        try {
            Method getServiceNameMethod = getGetGetServiceNameMethod();
            if (getServiceNameMethod != null) {
                ret = (String) getServiceNameMethod.invoke(null, num);
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method getOverwriteCallerNameMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class sClass = getHtcCdmaModifierClass();
        if (sClass != null && methodOverwriteCallerName == null) {
            methodOverwriteCallerName = sClass.getMethod("overwriteCallerName", new Class[] {
                String.class
            });
        }
        return methodOverwriteCallerName;
    }

    /**
     * Follows the same pattern. A null return from the target comes back as null.
     */
    public static String overwriteCallerName(String number) throws NoSuchMethodException {
        String ret = null;
        try {
            Method method = getOverwriteCallerNameMethod();
            if (method != null) {
                ret = (String) method.invoke(null, number);
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    private static Method getIsN11NumberMethod() throws ClassNotFoundException, NoSuchMethodException {
        Class sClass = getHtcCdmaModifierClass();
        if (sClass != null && methodIsN11Number == null) {
            methodIsN11Number = sClass.getMethod("isN11Number", new Class[] {
                String.class
            });
        }
        return methodIsN11Number;
    }

    /**
     * invoke boxes a primitive boolean result into a Boolean. A null Boolean maps to false.
     */
    public static boolean isN11Number(String number) throws NoSuchMethodException {
        boolean ret = false;
        try {
            Method method = getIsN11NumberMethod();
            if (method != null) {
                Boolean result = (Boolean) method.invoke(null, number);
                if (result != null) {
                    ret = result.booleanValue();
                }
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
        return ret;
    }

    /**
     * On the first successful call, this reads the static field named mEmergencyDisplay_Sprint
     * (found with getDeclaredField and made accessible), then returns the cached copy afterwards.
     * A later change to the field is not seen. A non-null value that is not a String is cached as
     * null.
     */
    public static String getEmergencyDisplaySprint() throws NoSuchMethodException {
        if (sEmergencyDisplaySprintIsRead == false) {
            String result = null;
            try {
                Class sClass = getHtcCdmaModifierClass();
                if (sClass != null) {
                    Field field = sClass.getDeclaredField("mEmergencyDisplay_Sprint");
                    if (field == null) {
                        result = null;
                    } else {
                        field.setAccessible(true);
                        Object resultObj = field.get(null);
                        if (resultObj == null) {
                            result = null;
                        } else if (resultObj instanceof String) {
                            result = (String)resultObj;
                        }
                    }
                }
            } catch (Throwable e) {
                throw new NoSuchMethodException();
            }
            // The flag is set only after the read finishes without throwing, so a failure leaves
            // it false and the next call reads again.
            sEmergencyDisplaySprintIsRead = true;
            sEmergencyDisplaySprint = result;
        }
        return sEmergencyDisplaySprint;
    }

    /**
     * Passing null as the parameter-type array selects the overload that takes no arguments.
     */
    private static Method getLoadChameleonADCDataMethod() throws ClassNotFoundException, NoSuchMethodException {
        if (methodLoadChameleonADCData == null) {
            Class cdmaClass = getHtcCdmaModifierClass();
            if (cdmaClass != null) {
                methodLoadChameleonADCData = cdmaClass.getDeclaredMethod("loadChameleonADCData", null);
            }
        }
        return methodLoadChameleonADCData;
    }

    /**
     * Invokes the method as a static call with no arguments and discards its result. Any failure
     * is rethrown as NoSuchMethodException.
     */
    public static void loadChameleonADCData() throws NoSuchMethodException {
        try {
            Method method = getLoadChameleonADCDataMethod();
            if (method != null) {
                method.invoke(null, (Object[]) null);
            }
        } catch (Throwable e) {
            throw new NoSuchMethodException();
        }
    }

}
