/* Stand-in for the rosie widget library's com.htc.android.rosie.widget.ProviderInfoHelper (library not available here): reads a fusion widget provider's receiver info and maps it to table rows. */
package com.htc.android.rosie.widget;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class ProviderInfoHelper {

    public static final class DbColumn {
        public static final DbColumn PROVIDER = new DbColumn("provider", "TEXT");
        public static final DbColumn PKG_VERSION = new DbColumn("pkg_version", "TEXT");
        public static final DbColumn LABEL = new DbColumn("label", "TEXT");
        public static final DbColumn ICON = new DbColumn("icon", "INTEGER");

        public final String name;
        public final String type;

        private DbColumn(String name, String type) {
            this.name = name;
            this.type = type;
        }
    }

    public enum DbProjection {
        INFO
    }

    public static final DbColumn[] DB_COLUMNS = {
        DbColumn.PROVIDER, DbColumn.PKG_VERSION, DbColumn.LABEL, DbColumn.ICON
    };

    /**
     * Reads the provider's receiver: its component, its package's version and, when loadLabel is
     * set, its label and icon. Returns null when the package is not installed.
     */
    public static WidgetProvider.Info load(PackageManager pm, ActivityInfo activityInfo, boolean loadLabel) {
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(activityInfo.packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        WidgetProvider.Info info = new WidgetProvider.Info();
        info.provider = new ComponentName(activityInfo.packageName, activityInfo.name);
        info.pkgVersion = pi.versionName;
        if (loadLabel) {
            info.label = String.valueOf(activityInfo.loadLabel(pm));
            info.icon = activityInfo.getIconResource();
        }
        return info;
    }

    /** One row per provider, keyed by its flattened component name. */
    public static List<ContentValues> toContentValuesList(WidgetProvider.Info info) {
        ContentValues values = new ContentValues();
        values.put(DbColumn.PROVIDER.name, info.provider.flattenToShortString());
        values.put(DbColumn.PKG_VERSION.name, info.pkgVersion);
        values.put(DbColumn.LABEL.name, info.label);
        values.put(DbColumn.ICON.name, info.icon);
        List<ContentValues> list = new ArrayList<ContentValues>();
        list.add(values);
        return list;
    }

    public static String[] getProjection(DbProjection projection) {
        String[] columns = new String[DB_COLUMNS.length + 1];
        columns[0] = "_id";
        for (int i = 0; i < DB_COLUMNS.length; i++) {
            columns[i + 1] = DB_COLUMNS[i].name;
        }
        return columns;
    }
}
