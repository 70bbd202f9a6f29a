/* Stand-in for HTC's com.htc.util.skin.HtcSkinUtil (framework library not available here): resolves a skin drawable by name among the app's resources, as the HTC framework does among its skin's, else gives the default id; the skins are the packages this host's package manager lists with the meta-data SENSE_VERSION (the Sense version a skin was made for), and a skin fits when that is this host's Sense version. This host applies no skin, so the applied one is the default skin. */
package com.htc.util.skin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.htc.htcjavaflag.HtcBuildFlag;

import java.util.ArrayList;

public class HtcSkinUtil {
    public static final String SENSE_VERSION = "com.htc.skin.sense_version";
    private static final String DEFAULT_SKIN = "default";

    public static int getDrawableResIdentifier(Context context, String name, int defaultId) {
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : defaultId;
    }

    public static String getAppliedSkinPackageName() {
        return DEFAULT_SKIN;
    }

    /** The skin package's label, or null when no such package is installed. */
    public static String getSkinName(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            return pm.getApplicationInfo(packageName, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The installed skins that are not part of the system image. */
    public static ArrayList<String> getUserInstallSkinPackageName(Context context) {
        ArrayList<String> skins = new ArrayList<String>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA)) {
            ApplicationInfo app = info.applicationInfo;
            if (senseVersion(app) != null && (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                skins.add(info.packageName);
            }
        }
        return skins;
    }

    /** Whether the skin was made for this host's Sense version. */
    public static boolean checkSkinVersionCode(Context context, String packageName) {
        try {
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            return HtcBuildFlag.Htc_Sense_Version.equals(senseVersion(app));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private static String senseVersion(ApplicationInfo app) {
        Bundle meta = app == null ? null : app.metaData;
        Object version = meta == null ? null : meta.get(SENSE_VERSION);
        return version == null ? null : version.toString();
    }
}
