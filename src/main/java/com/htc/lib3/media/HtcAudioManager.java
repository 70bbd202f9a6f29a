/*
 * Exposes hidden AudioManager methods and static int fields to callers through reflection. A
 * static initializer looks up each Method handle and copies each field value once, and only when
 * HDKLib0Util.getHDKBaseVersion() reports a value above zero. A lookup failure is printed and
 * leaves that lookup and every later one unset. Each public wrapper checks its AudioManager
 * argument and its cached handle, boxes the arguments into an Object array, and invokes the hidden
 * method on the given instance. Every reflective failure becomes HDKLib0Util.HDKException, so
 * callers handle a single checked exception type.
 */
package com.htc.lib3.media;

import android.media.AudioManager;

import com.htc.lib0.HDKLib0Util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Utility class that calls HTC hidden AudioManager methods and fields through reflection.
 */
public class HtcAudioManager
{
    private static final String TAG = "HtcAudioManager";

    /**
     * Class object loaded by name in init and used only there to find the methods and fields; it
     * stays null when the version check fails or the class cannot be loaded.
     */
    private static Class sHtcAudioInstance = null;
    private static final String HTC_AUDIOMANAGER = "android.media.AudioManager";

    // hidden AudioManager methods
    private static Method sMethod_getDeviceVolume = null;
    /**
     * Each cached handle stays null until init finds it, and a null handle makes its wrapper throw
     * HDKException without attempting a call, so a missing hidden method fails fast rather than
     * with a reflection error.
     */
    private static Method sMethod_setDeviceVolume = null;
    private static Method sMethod_requestFixedDLNAVolume = null;
    private static Method sMethod_abandonFixedDLNAVolume = null;
    private static Method sMethod_forceSoundEffect = null;
    private static Method sMethod_restoreSoundEffect = null;
    private static Method sMethod_setVolumePanelParameters = null;
    private static Method sMethod_lockMusicVolumeToMax = null;
    private static Method sMethod_setGlobalEffect = null;
    private static Method sMethod_getGlobalEffect = null;
    private static Method sMethod_getSoundEffect = null;
    private static Method sMethod_setDLNAPlayingOn = null;

    /**
     * Indicates the layout which VolumePanel shall be aligned to the specified side of parent view.
     */
    public static final String VOLUMEPANEL_PARAMETER_KEY_LAYOUT = "volumepanel_key_layout";
    /**
     * Consecutive byte codes 0 through 4, so each value selects exactly one alignment.
     */
    public static final byte   VOLUMEPANEL_LAYOUT_ALIGN_LEFT   = 0x0;
    public static final byte   VOLUMEPANEL_LAYOUT_ALIGN_RIGHT  = 0x1;
    public static final byte   VOLUMEPANEL_LAYOUT_ALIGN_TOP    = 0x2;
    public static final byte   VOLUMEPANEL_LAYOUT_ALIGN_BOTTOM = 0x3;
    public static final byte   VOLUMEPANEL_LAYOUT_ALIGN_CENTER = 0x4;

    /**
     * Indicates the screen mode which VolumePanel should support.
     */
    public static final String VOLUMEPANEL_PARAMETER_KEY_SCREEN_MODE         = "volumepanel_key_screen_mode";
    /**
     * Screen mode codes 0 through 3 are a separate range from the layout codes, so the same byte
     * value means different things under the two keys.
     */
    public static final byte   VOLUMEPANEL_SCREEN_MODE_PORTRAIT             = 0x0;
    public static final byte   VOLUMEPANEL_SCREEN_MODE_LANDSCAPE            = 0x1;
    public static final byte   VOLUMEPANEL_SCREEN_MODE_IPORTRAIT            = 0x2;
    public static final byte   VOLUMEPANEL_SCREEN_MODE_ILANDSCAPE           = 0x3;


    /**
     * Starts at 0 and is overwritten from the AudioManager field of the same name in init; it
     * stays 0 if the version check fails or an earlier lookup throws.
     */
    public static int DEVICE_OUT_SPEAKER = 0;

    /**
     * All four effect ids default to 0, so until init copies the real values they cannot be told
     * apart; compare against them only after a successful lookup.
     */
    public static int GLOBAL_SOUNDEFFECT_NONE  = 0;
    public static int GLOBAL_SOUNDEFFECT_BEATS = 0;
    public static int GLOBAL_SOUNDEFFECT_SRS   = 0;
    public static int GLOBAL_SOUNDEFFECT_ERROR = 0;

    static {
        // Runs once when the class is first initialized, which the JVM completes before any static
        // wrapper can execute, so every handle is already resolved or left null by the first call.
        init();
    }

    /**
     * Fills the handles first and the field values last, so a single missing method also leaves
     * all five int constants at their default of 0.
     */
    private static void init() {
        try {
            // When this check fails, nothing is looked up and every wrapper throws HDKException on
            // each call.
            if (HDKLib0Util.getHDKBaseVersion() > 0) {
                // Resolves the platform AudioManager class by its name string rather than through
                // a class literal.
                sHtcAudioInstance = Class.forName(HTC_AUDIOMANAGER);

                // method
                sMethod_getDeviceVolume = sHtcAudioInstance.getMethod("getDeviceVolume", int.class, int.class);
                // getMethod matches only public methods whose declared parameter types are exactly
                // these primitives, so a hidden overload taking Integer or long would not be found
                // and would raise NoSuchMethodException here.
                sMethod_setDeviceVolume = sHtcAudioInstance.getMethod("setDeviceVolume", int.class, int.class, int.class);
                sMethod_requestFixedDLNAVolume = sHtcAudioInstance.getMethod("requestFixedDLNAVolume", int.class);
                sMethod_abandonFixedDLNAVolume = sHtcAudioInstance.getMethod("abandonFixedDLNAVolume");
                sMethod_forceSoundEffect = sHtcAudioInstance.getMethod("forceSoundEffect", int.class);
                sMethod_restoreSoundEffect = sHtcAudioInstance.getMethod("restoreSoundEffect");

                // The hidden method must declare a parameter of type java.util.Map exactly; a
                // HashMap parameter would not match.
                sMethod_setVolumePanelParameters = sHtcAudioInstance.getMethod("setVolumePanelParameters", Map.class);

                sMethod_lockMusicVolumeToMax = sHtcAudioInstance.getMethod("lockMusicVolumeToMax", boolean.class);

                sMethod_setGlobalEffect = sHtcAudioInstance.getMethod("setGlobalEffect", int.class);
                sMethod_getGlobalEffect = sHtcAudioInstance.getMethod("getGlobalEffect");
                sMethod_getSoundEffect = sHtcAudioInstance.getMethod("getSoundEffect");
                sMethod_setDLNAPlayingOn = sHtcAudioInstance.getMethod("setDLNAPlayingOn", boolean.class);

                // getInt(null) reads a static field, which needs no receiver, and widens byte,
                // short or char values to int.
                DEVICE_OUT_SPEAKER = sHtcAudioInstance.getField("DEVICE_OUT_SPEAKER").getInt(null);
                GLOBAL_SOUNDEFFECT_NONE = sHtcAudioInstance.getField("GLOBAL_SOUNDEFFECT_NONE").getInt(null);
                GLOBAL_SOUNDEFFECT_BEATS = sHtcAudioInstance.getField("GLOBAL_SOUNDEFFECT_BEATS").getInt(null);
                GLOBAL_SOUNDEFFECT_SRS = sHtcAudioInstance.getField("GLOBAL_SOUNDEFFECT_SRS").getInt(null);
                GLOBAL_SOUNDEFFECT_ERROR = sHtcAudioInstance.getField("GLOBAL_SOUNDEFFECT_ERROR").getInt(null);
            }
        } catch (ClassNotFoundException e) {
            // Each catch only prints the trace and returns, so class loading still succeeds and
            // the handles set before the failure remain usable.
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the hidden getDeviceVolume on am with the stream type and device, and returns the
     * int it reports.
     */
    public static int getDeviceVolume(AudioManager am, int streamType, int device)
    throws HDKLib0Util.HDKException {
        // A null AudioManager is rejected here instead of being passed as the receiver, where
        // invoke would throw NullPointerException.
        if (am == null || sMethod_getDeviceVolume == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            // Autoboxing turns the ints into Integer objects, and invoke unboxes them back to
            // match the int parameters; for example, streamType 3 and device 2 become Integer 3
            // and Integer 2.
            Object[] params = {streamType, device};
            try {
                // invoke returns the result boxed as Object; the cast to Integer and the
                // auto-unboxing produce the primitive return value.
                return (Integer) sMethod_getDeviceVolume.invoke(am, params);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                // InvocationTargetException means the hidden method ran and threw an exception
                // itself; only the type name reaches the caller's message.
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }
    /**
     * Same pattern as getDeviceVolume but with a third int argument, the volume index, and no
     * return value.
     */
    public static void setDeviceVolume(AudioManager am, int streamType, int device, int index)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_setDeviceVolume == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] params = {streamType, device, index};
            try {
                sMethod_setDeviceVolume.invoke(am, params);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Passes the single int index to the hidden requestFixedDLNAVolume on am.
     */
    public static void requestFixedDLNAVolume(AudioManager am, int index)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_requestFixedDLNAVolume == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] params = {index};
            try {
                sMethod_requestFixedDLNAVolume.invoke(am, params);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Calls a no-argument hidden method, so there is no parameter array to build.
     */
    public static void abandonFixedDLNAVolume(AudioManager am)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_abandonFixedDLNAVolume == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            try {
                // Method.invoke treats a null argument array as empty, which matches a method
                // declared with no parameters; the cast selects the array form of the varargs
                // call.
                sMethod_abandonFixedDLNAVolume.invoke(am, (Object[]) null);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Passes the effect id unchanged; this class does not check it against any range.
     */
    public static void forceSoundEffect(AudioManager am, int id)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_forceSoundEffect == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] params = {id};
            try {
                sMethod_forceSoundEffect.invoke(am, params);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * No-argument counterpart of forceSoundEffect, invoked the same way as abandonFixedDLNAVolume.
     */
    public static void restoreSoundEffect(AudioManager am)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_restoreSoundEffect == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            try {
                sMethod_restoreSoundEffect.invoke(am, (Object[]) null);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Forwards the caller's map as-is; its keys and values are interpreted only by the hidden
     * method.
     */
    public static void setVolumePanelParameters(AudioManager am, Map parameters)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_setVolumePanelParameters == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            // Wrapping the map in an Object array makes invoke pass it as a single argument; a
            // null map becomes a null argument rather than an empty argument list.
            Object[] args = {parameters};
            try {
                sMethod_setVolumePanelParameters.invoke(am, args);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * isLock is boxed to Boolean and unboxed back to boolean for the hidden lockMusicVolumeToMax.
     */
    public static void lockMusicVolumeToMax(AudioManager am, boolean isLock)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_lockMusicVolumeToMax == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] args = {isLock};
            try {
                sMethod_lockMusicVolumeToMax.invoke(am, args);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Takes one int effect id, expected to be one of the GLOBAL_SOUNDEFFECT constants that init
     * copies.
     */
    public static void setGlobalEffect(AudioManager am, int id)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_setGlobalEffect == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] args = {id};
            try {
                sMethod_setGlobalEffect.invoke(am, args);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    public static int getGlobalEffect(AudioManager am)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_getGlobalEffect == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            try {
                // Calling invoke with only the receiver passes an empty varargs array, which
                // matches the no-argument method, and the Integer result is unboxed to int.
                return (Integer) sMethod_getGlobalEffect.invoke(am);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Reads the current sound effect id the same way getGlobalEffect reads the global one.
     */
    public static int getSoundEffect(AudioManager am)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_getSoundEffect == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            try {
                return (Integer) sMethod_getSoundEffect.invoke(am);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }

    /**
     * Boxes the flag into a one-element array and invokes setDLNAPlayingOn on am, with the same
     * exception mapping as the other wrappers.
     */
    public static void setDLNAPlayingOn(AudioManager am, boolean on)
    throws HDKLib0Util.HDKException {
        if (am == null || sMethod_setDLNAPlayingOn == null) {
            throw new HDKLib0Util.HDKException();
        } else {
            Object[] params = {on};
            try {
                sMethod_setDLNAPlayingOn.invoke(am, params);
            } catch (IllegalAccessException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalAccessException");
            } catch (IllegalArgumentException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with IllegalArgumentException");
            } catch (InvocationTargetException e) {
                throw new HDKLib0Util.HDKException("Method Invoke failed with InvocationTargetException");
            }
        }
    }
}
