package com.htc.lib3.media;

import android.media.MediaRecorder;
import android.view.Surface;

import com.htc.lib0.media.zoe.HtcZoeMetadata;

/**
 * A utility class to get/set parameters to / from MediaRecorder, some of the
 * methods are hidden by HTC, and there's no public API to access them, so this
 * class help us to call their corresponding hidden methods.
 */
public class HtcMediaRecorderUtils
{
    private static final String TAG = "HtcMediaRecorderUtils";

    /**
     * This is a nested holder. Its static block runs only on first use of one of these HtcMethod
     * fields, so the lookup happens on the first wrapper call, not when HtcMediaRecorderUtils
     * loads.
     */
    private static class HtcMediaRecorderMethods {
        /**
         * The three setHtcParameter entries share a name and differ only in parameter types, which
         * select the overload on MediaRecorder.
         */
        static HtcMethod SET_HTC_PARAMETER_INT =
                new HtcMethod("setHtcParameter",        // the name of the method
                        String.class,                   // parameters
                        int.class);                     // parameters
        static HtcMethod SET_HTC_PARAMETER_STRING =
                new HtcMethod("setHtcParameter",
                        String.class,
                        String.class);
        static HtcMethod SET_HTC_PARAMETER_BYTE_ARRAY =
                new HtcMethod("setHtcParameter",
                        String.class,
                        byte[].class,
                        int.class,
                        int.class,
                        boolean.class);
        static HtcMethod SET_LOCATION_EX =
                new HtcMethod("setLocationEx",
                        float.class,
                        float.class);
        /**
         * The cast hands null as the whole parameter-type array, marking a method with no
         * parameters, rather than passing a single null type.
         */
        static HtcMethod PRE_STOP_ZOE_RECORDING =
                new HtcMethod("preStopZoeRecording",    // the name of the method
                        (Class[]) null);
        static HtcMethod GET_HTC_RECORD_SURFACE =
                new HtcMethod("getHtcRecordSurface",    // the name of the method
                        (Class[]) null);
        static HtcMethod PAUSE_EX =
                new HtcMethod("pauseEx",                // the name of the method
                        (Class[]) null);
        static HtcMethod RESUME_EX =
                new HtcMethod("resumeEx",               // the name of the method
                        (Class[]) null);

        /**
         * Static initializers run in textual order, so this array must follow the fields it lists
         * or it would hold nulls. A new HtcMethod must also be added here, because only this array
         * is passed to initMethods.
         */
        static HtcMethod[] list = {                     // list of all the methods above
            SET_HTC_PARAMETER_INT,
            SET_HTC_PARAMETER_STRING,
            SET_HTC_PARAMETER_BYTE_ARRAY,
            SET_LOCATION_EX,
            PRE_STOP_ZOE_RECORDING,
            GET_HTC_RECORD_SURFACE,
            PAUSE_EX,
            RESUME_EX,
        };

        // This static initializer codes MUST be after all the declaration of the HtcMethod instances.
        static {
            HtcMethod.initMethods(list, MediaRecorder.class);
        }
    }

    /*
     * Prevent from being instantiated.
     */
    private HtcMediaRecorderUtils() {
    }

    /**
     * Sets an integer value into HtcZoeMetadata.
     * @param mr    a MediaRecorder instance
     * @param key   the key string defined in HtcZoeMetadata
     * @param value the integer value to be set
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the key is invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void setHtcParameter(MediaRecorder mr, String key, int value)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        // Keys that are not int metadata keys, or that are read-only, are rejected before any
        // reflective call, so MediaRecorder never sees them.
        if (!HtcZoeMetadata.isMetadataKeyValidForInt(key)
                || HtcZoeMetadata.isKeyReadOnly(key)) {
            throw new IllegalArgumentException("Invalid key " + key);
        }

        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.SET_HTC_PARAMETER_INT, key, value);
    }

    /**
     * Sets a string value into HtcZoeMetadata.
     * @param mr    a MediaRecorder instance
     * @param key   the key string defined in HtcZoeMetadata
     * @param value the string value to be set
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the key is invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void setHtcParameter(MediaRecorder mr, String key, String value)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        // This follows the same rule as the int overload, checked against the string key table.
        if (!HtcZoeMetadata.isMetadataKeyValidForString(key)
                || HtcZoeMetadata.isKeyReadOnly(key)) {
            throw new IllegalArgumentException("Invalid key " + key);
        }

        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.SET_HTC_PARAMETER_STRING, key, value);
    }

    /**
     * Sets a byte array into HtcZoeMetadata.
     * @param mr            a MediaRecorder instance
     * @param key           the key string defined in HtcZoeMetadata
     * @param data          a byte array
     * @param offsetInBytes offset
     * @param sizeInBytes   length
     * @param isData        true if the key is a data key, false if it is a metadata key
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the key is invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void setHtcParameter(MediaRecorder mr, String key, byte[] data,
                                       int offsetInBytes, int sizeInBytes, boolean isData)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        boolean valid = false;
        // Read-only keys fail whatever isData is. With isData true, only data keys pass; with
        // false, either an int or a string metadata key passes.
        if (!HtcZoeMetadata.isKeyReadOnly(key))
        {
            if (isData && HtcZoeMetadata.isDataKeyValid(key)) {
                valid = true;
            } else if (!isData && (HtcZoeMetadata.isMetadataKeyValidForInt(key) ||
                                    HtcZoeMetadata.isMetadataKeyValidForString(key))) {
                valid = true;
            }
        }

        if (!valid) {
            throw new IllegalArgumentException("Invalid key " + key);
        }

        // offsetInBytes and sizeInBytes pass through unchecked; nothing here compares them with
        // data.length.
        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.SET_HTC_PARAMETER_BYTE_ARRAY, key, data, offsetInBytes, sizeInBytes, isData);
    }

    /**
     * Sets location value to MediaRecorder.
     * @param mr            a MediaRecorder instance
     * @param latitude      latitude
     * @param longitude     longitude
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the arguments are invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void setLocationEx(MediaRecorder mr, float latitude, float longitude)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        // No argument checks are made here; latitude and longitude go to the hidden method as
        // given.
        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.SET_LOCATION_EX, latitude, longitude);
    }

    /**
     * Notifies MediaRecorder to prepare to stop recording.
     * @param mr    a MediaRecorder instance
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the arguments are invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void preStopZoeRecording(MediaRecorder mr)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.PRE_STOP_ZOE_RECORDING);
    }

    /**
     * Pauses MediaRecorder recording.
     * @param mr    a MediaRecorder instance
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the arguments are invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void pauseEx(MediaRecorder mr)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.PAUSE_EX);
    }

    /**
     * Resumes MediaRecorder recording after pausing.
     * @param mr    a MediaRecorder instance
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the arguments are invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static void resumeEx(MediaRecorder mr)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.RESUME_EX);
    }

    /**
     * Gets the surface used for recording.
     * @param mr    a MediaRecorder instance
     * @return the surface on which the encoder is working on.
     * @throws java.lang.IllegalStateException when the client does not use the method
     * @throws java.lang.IllegalArgumentException when the arguments are invalid
     * @throws java.lang.NoSuchMethodException when the method is not available
     */
    public static Surface getHtcRecordSurface(MediaRecorder mr)
        throws IllegalStateException, IllegalArgumentException, NoSuchMethodException {
        // The reflective result is cast to Surface and returned unchanged.
        Surface s = (Surface)HtcMethod.invokeHtcMethod(mr, HtcMediaRecorderMethods.GET_HTC_RECORD_SURFACE);
        return s;
    }

    /**
     * Defines the video source.
     */
    public static final class VideoSource {
        /**
         * Each nested class declares its own NOT_SUPPORT, and all of them equal Integer.MIN_VALUE.
         */
        public static final int NOT_SUPPORT = Integer.MIN_VALUE;

        /** Gralloc buffer video source **/
        public static final int GRALLOC_BUFFER;

        static {
            // If anything in this block throws, VideoSource fails to initialize, and every later
            // access to the class fails as well.
            HtcField VIDEO_SOURCE_GRALLOC_BUFFER = new HtcField("GRALLOC_BUFFER");

            HtcField[] list = {
                VIDEO_SOURCE_GRALLOC_BUFFER,
            };

            HtcField.initFields(list, MediaRecorder.VideoSource.class);
            // GRALLOC_BUFFER is a blank final set only here, so it is not a compile-time constant.
            // Callers read the device value at run time instead of inlining it. The receiver is
            // null because the field is static.
            GRALLOC_BUFFER = HtcField.getFileld_int(VIDEO_SOURCE_GRALLOC_BUFFER, null);
        }

        private VideoSource() {
        }
    }

    /**
     * Defines the output format.
     */
    public static final class OutputFormat {
        public static final int NOT_SUPPORT = Integer.MIN_VALUE;

        /** QCP output format **/
        public static final int QCP;

        /** ZOE Story output **/
        public static final int ZOE_STORY;

        /** Pauseable MPEG-4 output format **/
        public static final int MPEG_4_PAUSEABLE;

        static {
            // Each name must match a static int field on MediaRecorder.OutputFormat, and each
            // blank final below is assigned exactly once from its own HtcField.
            HtcField OUTPUT_FORMAT_QCP = new HtcField("QCP");
            HtcField OUTPUT_FORMAT_ZOE_STORY = new HtcField("ZOE_STORY");
            HtcField OUTPUT_FORMAT_MPEG_4_PAUSEABLE = new HtcField("MPEG_4_PAUSEABLE");

            HtcField[] list = {
                OUTPUT_FORMAT_QCP,
                OUTPUT_FORMAT_ZOE_STORY,
                OUTPUT_FORMAT_MPEG_4_PAUSEABLE,
            };

            HtcField.initFields(list, MediaRecorder.OutputFormat.class);
            QCP = HtcField.getFileld_int(OUTPUT_FORMAT_QCP, null);
            ZOE_STORY = HtcField.getFileld_int(OUTPUT_FORMAT_ZOE_STORY, null);
            MPEG_4_PAUSEABLE = HtcField.getFileld_int(OUTPUT_FORMAT_MPEG_4_PAUSEABLE, null);
        }

        private OutputFormat() {
        }
    }

    /**
     * Defines the video encoding.
     */
    public static final class VideoEncoder {
        public static final int NOT_SUPPORT = Integer.MIN_VALUE;

        /** HEVC Video Codec **/
        public static final int HEVC;

        static {
            // This follows the same pattern as VideoSource: one field, resolved against
            // MediaRecorder.VideoEncoder and read once into HEVC.
            HtcField VIDEO_ENCODER_HEVC = new HtcField("HEVC");

            HtcField[] list = {
                VIDEO_ENCODER_HEVC,
            };

            HtcField.initFields(list, MediaRecorder.VideoEncoder.class);
            HEVC = HtcField.getFileld_int(VIDEO_ENCODER_HEVC, null);
        }

        private VideoEncoder() {
        }
    }

    /**
     * Defines the audio encoding.
     */
    public static final class AudioEncoder {
        public static final int NOT_SUPPORT = Integer.MIN_VALUE;

        /** QCELP Audio Codec **/
        public static final int QCELP;

        static {
            // This follows the same pattern, resolved against MediaRecorder.AudioEncoder and read
            // once into QCELP.
            HtcField AUDIO_ENCODER_QCELP = new HtcField("QCELP");

            HtcField[] list = {
                AUDIO_ENCODER_QCELP,
            };

            HtcField.initFields(list, MediaRecorder.AudioEncoder.class);
            QCELP = HtcField.getFileld_int(AUDIO_ENCODER_QCELP, null);
        }

        private AudioEncoder() {
        }
    }
}
