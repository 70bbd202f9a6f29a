package com.htc.lib3.media;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.htc.lib0.HDKLib0Util;
import com.htc.lib0.HDKLib0Util.HDKException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Reflective bridge to two RingtoneManager overloads that take an extra path-mode string. They are
 * looked up once by exact signature and invoked only if that lookup succeeded.
 */
public class HtcRingtoneManager {

    private final static String HTC_RINGTONEMANAGER = "android.media.RingtoneManager";

    private final static String TAG = "HtcRingtoneManager";

    private static Class sHtcRingtoneManagerInstance = null;

    private static Method sMethod_getActualDefaultRingtoneUri = null;
    private static Method sMethod_setActualDefaultRingtoneUri = null;

    static {

        // Runs once, when the class loads. If the base version check or the lookup fails, both
        // Method fields stay null and every call below throws an HDKException with no message.
        init();
    }


    @SuppressWarnings("unchecked")
    private static void init() {
        try {
            // Resolve the reflected methods only when an HDK base is present
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                sHtcRingtoneManagerInstance = Class.forName(HTC_RINGTONEMANAGER);
                // getMethod matches only public methods with exactly these parameter types, so the
                // plain (Context, int) form is not picked up.
                sMethod_getActualDefaultRingtoneUri = sHtcRingtoneManagerInstance.getMethod("getActualDefaultRingtoneUri", new Class[] {
                        Context.class, int.class, String.class
                });
                sMethod_setActualDefaultRingtoneUri = sHtcRingtoneManagerInstance.getMethod("setActualDefaultRingtoneUri", new Class[] {
                        Context.class, int.class, Uri.class, String.class
                });
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param obj The RingtoneManager object to invoke on.
     * @param context The context to use.
     * @param type The type of ring.
     * @param path_mode The path mode passed to the underlying method.
     * @return path Default ring tone URI, or null if there's no default.
     * @throws HDKException If the method is unavailable or the invocation fails.
     */
    public static Uri getActualDefaultRingtoneUri(RingtoneManager obj, Context context, int type, String path_mode) throws HDKException {
        // A null obj is handled like an unavailable method: both cases throw the same message-less
        // HDKException.
        if (obj != null && sMethod_getActualDefaultRingtoneUri != null) {
            // The order must match the reflected (Context, int, String) signature. type is boxed
            // to Integer here and unboxed again by invoke.
            Object[] objects = new Object[] {
                    context, type, path_mode
            };
            try {
                // Each reflective exception is rethrown with only its class name in the message.
                // The original exception and its cause are not attached.
                Object uri = sMethod_getActualDefaultRingtoneUri.invoke(obj, objects);
                return (Uri) uri;
            } catch (IllegalAccessException e) {
                throw new HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKException("Method Invoke failed with InvocationTargetException");
            }
        } else {
            throw new HDKException();
        }
    }

    /**
     * @param obj The RingtoneManager object to invoke on.
     * @param context The context to use.
     * @param type The type of ring.
     * @param path_mode The path mode passed to the underlying method.
     * @param ringtoneUri The ringtone to use as the default.
     * @throws HDKException If the method is unavailable or the invocation fails.
     */
    public static void setActualDefaultRingtoneUri(RingtoneManager obj, Context context, int type, Uri ringtoneUri, String path_mode)
            throws HDKException {
        if (obj != null && sMethod_setActualDefaultRingtoneUri != null) {
            // The order follows the (Context, int, Uri, String) signature resolved in init. This
            // is also this method's parameter order, not the order of the javadoc tags.
            Object[] objects = new Object[] {
                    context, type, ringtoneUri, path_mode
            };
            try {
                sMethod_setActualDefaultRingtoneUri.invoke(obj, objects);
            } catch (IllegalAccessException e) {
                throw new HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKException("Method Invoke failed with InvocationTargetException");
            }
        } else {
            throw new HDKException();
        }
    }

}
