/*
 * Static helpers for the shortcut code: loading a context or drawable from another package,
 * querying screen state and build flags, and posting or removing Handler messages with
 * null-handler checks.
 */
package com.htc.home.personalize.idlescreen.shortcut;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.htc.htcjavaflag.HtcBuildFlag;

public class MyUtil {

    private static final String LOG_PREFIX = "MyUtility";

    /**
     * Returns c unchanged when packageName is null, a restricted context for that package when it
     * is installed, and null when it is not, so callers must handle a null result.
     */
    public static Context prepareContext(Context c, String packageName) {
        if (packageName != null) {
            try {
                c = c.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
            } catch (PackageManager.NameNotFoundException e) {
                c = null;
            }
        }
        return c;
    }

    /**
     * Only positive ids are tried, and resId must belong to the other package because the drawable
     * comes from that package's resources. A missing package or resource yields null instead of an
     * exception.
     */
    public static Drawable getIconFromPackage(Context context, String packageName, int resId) {
        Drawable drawable = null;
        if (resId > 0) {
            try {
                Context themeContext = prepareContext(context, packageName);
                if (themeContext != null) {
                    Resources res = themeContext.getResources();
                    drawable = res.getDrawable(resId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return drawable;
    }

    /**
     * Reports false when the power service is unavailable.
     */
    public static boolean isScreenOn(final Context context) {
        final PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        boolean bScreenOn = false;
        if (null != pm)
        {
            bScreenOn = pm.isScreenOn();
        }
        return bScreenOn;
    }

    public static boolean isSBM(){
        boolean rst = false;
        if(HtcBuildFlag.Htc_PROJECT_flag == 209)
            rst = true;
        return rst;
    }
    /**
     * True for project flag 27 whatever the language flag, or for project flag 1 combined with
     * language flag 2.
     */
    public static boolean isChina() {
        return ((HtcBuildFlag.Htc_LANGUAGE_flag == 2) && (HtcBuildFlag.Htc_PROJECT_flag == 1)) || (HtcBuildFlag.Htc_PROJECT_flag == 27);
    }

    public static void sendMessage(Handler handler , int what){
        sendMessage(handler,what,0);
    }

    /**
     * A positive delay posts the message with that delay, while zero or a negative delay posts it
     * at once. A null handler makes the call do nothing, so callers need not check for it.
     */
    public static void sendMessage(Handler handler ,int what,long delay){
        if(handler!=null){
            if(delay>0){
                handler.sendEmptyMessageDelayed(what, delay);
            }else{
                handler.sendEmptyMessage(what);
            }
        }
    }

    public static void sendMessage(Handler handler, Message msg){
        sendMessage(handler,msg,0);
    }

    /**
     * Applies the same delay rule to a prepared Message.
     */
    public static void sendMessage(Handler handler, Message msg,long delay){
        if(handler!=null){
            if(delay>0){
                handler.sendMessageDelayed(msg, delay);
            }else{
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Removes every pending message with this what code, whether it was posted with a delay or
     * not.
     */
    public static void removeMessage(Handler handler,int what){
        if(handler!=null){
            handler.removeMessages(what);
        }
    }

}
