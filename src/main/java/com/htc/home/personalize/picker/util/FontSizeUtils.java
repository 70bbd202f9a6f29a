/*
 * Reads the current font scale and applies a new one. setFontSize runs on a new background thread.
 * It saves the current scale in the static mPrevHtcFontScale and waits. It then splits the
 * requested scale into a platform Configuration.fontScale and a separate specific scale and writes
 * both through HtcWrapConfiguration. Finally it pushes the configuration to the local Resources
 * and the persistent system configuration, retrying that last call once. The two private helpers
 * compare the saved scale with the specific one to decide whether the Activity must be recreated
 * on the main thread.
 */
package com.htc.home.personalize.picker.util;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import com.htc.home.personalize.util.Logger;
import com.htc.lib0.htcdebugflag.HtcWrapHtcDebugFlag;
import com.htc.lib2.configuration.HtcWrapConfiguration;

public class FontSizeUtils {
    public static final float FONT_SIZE_MEDIUM = 1.0f;
    public static final float FONT_SIZE_LARGE = 1.15f;
    public static final float FONT_SIZE_EXTRA_LARGE = 1.3f;
    public static final float FONT_SIZE_HUGE = 1.45f;
    public static final float FONT_SIZE_SMAILL = 0.85f;
    public static final float FONT_SIZE_UNKNOWN = -1.0f;
    private static final String LOG_TAG = Logger.getLogTag(FontSizeUtils.class);
    /**
     * Static and shared by every setFontSize call. It stays 0 until the first call, and both
     * transition helpers read it after the update.
     */
    private static float mPrevHtcFontScale = 0.0f;

    /**
     * Load font scale from the HTC configuration, falling back to the
     * configuration's fontScale when the HTC value is 0.
     */
    public static float getCurrentFontSize(Context c) {
        float fScale = HtcWrapConfiguration.getHtcFontscale(c);
        if (fScale == 0) {
            Configuration conf = c.getResources().getConfiguration();
            fScale = conf.fontScale;
        }
        Logger.d(LOG_TAG, "getCurrentFontSize = %f", fScale);
        return fScale;
    }

    public static void setFontSize(final Context context, final float fScale) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();

                boolean successful = true;
                float specific_fontscale = 0f;
                // Captured before anything changes, so the finally block can tell whether this
                // call moves between extra large and huge.
                mPrevHtcFontScale = getCurrentFontSize(context);
                Logger.d(LOG_TAG, "prevFontScale = %f, setFontScale = %f", mPrevHtcFontScale, fScale);

                try {
                    // Wait briefly before applying the new font scale.
                    Thread.sleep(500);
                    // These are exact float matches, so only the constants themselves reach the
                    // special branches. Example: 1.45 gives conf.fontScale 1.3 and specific 1.45;
                    // 1.3 gives 1.3 and 1.3; 1.15 gives 1.15 and leaves specific at 0.
                    if (fScale == FONT_SIZE_HUGE) {
                        conf.fontScale = FONT_SIZE_EXTRA_LARGE;
                        specific_fontscale = FONT_SIZE_HUGE;
                    } else if (fScale == FONT_SIZE_EXTRA_LARGE) {
                        conf.fontScale = fScale;
                        specific_fontscale = FONT_SIZE_EXTRA_LARGE;
                    } else {
                        conf.fontScale = fScale;
                    }
                    // The specific scale is 0 for every size except extra large and huge, and the
                    // requested scale is passed alongside it.
                    HtcWrapConfiguration.setHtcFontscale(context, specific_fontscale, fScale);
                    // try to update the configuration to the specified resource.
                    res.updateConfiguration(conf, null);
                    ActivityManagerNative.getDefault().updatePersistentConfiguration(conf);
                } catch (RemoteException e) {
                    Logger.w(LOG_TAG, "1st RemoteException from updatePersistentConfiguration:" + e);
                    e.printStackTrace();
                    try {
                        // The retry resends the same configuration after 50 ms. If it fails or
                        // this sleep is interrupted, successful turns false and no recreate
                        // follows.
                        Thread.sleep(50);
                        ActivityManagerNative.getDefault().updatePersistentConfiguration(conf);
                    } catch (RemoteException e1) {
                        Logger.w(LOG_TAG, "2nd RemoteException from updatePersistentConfiguration:" + e1);
                        e1.printStackTrace();
                        successful = false;
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                        successful = false;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    successful = false;
                } finally {
                    // Runs after a first success, a successful retry or a failure. Example: with a
                    // previous scale of 1.3, a request of 1.45 gives specific 1.45, so
                    // isExtraLargeToHuge is true and the Activity is recreated. A request of 1.15
                    // keeps specific at 0, and neither helper matches.
                    if (successful && (isExtraLargeToHuge(specific_fontscale) || isHugeToExtraLarge(specific_fontscale))
                            && context != null) {
                        if (HtcWrapHtcDebugFlag.Htc_DEBUG_flag) {
                            Logger.d(LOG_TAG, "Font scale not changed, need to restart activity by self.");
                        }
                        // Extra large and huge share the same configuration font scale, so the
                        // activity is recreated here to apply the change.
                        Handler handler = new Handler(Looper.getMainLooper());
                        // recreate must run on the main thread, so it is posted to the main
                        // looper. The cast requires the context to be an Activity.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ((Activity) context).recreate();
                            }
                        });
                    }
                }
            }
        }).start();
    }

    /**
     * True only when the saved scale is exactly 1.45 and the new specific scale is exactly 1.3.
     */
    private static boolean isHugeToExtraLarge(float specific_fontscale) {
        return mPrevHtcFontScale == FONT_SIZE_HUGE && specific_fontscale == FONT_SIZE_EXTRA_LARGE;
    }

    /**
     * True only when the saved scale is exactly 1.3 and the new specific scale is exactly 1.45.
     */
    private static boolean isExtraLargeToHuge(float specific_fontscale) {
        return mPrevHtcFontScale == FONT_SIZE_EXTRA_LARGE && specific_fontscale == FONT_SIZE_HUGE;
    }
}
