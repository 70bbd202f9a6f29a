/*
 * Lists the home activities a user can pick and makes the chosen one the system's preferred home
 * activity. Loading builds one item per activity: first the ones DefaultLauncherUtil says to show,
 * then the package manager's home activities minus packages on the hide list. Each item's label
 * and icon are loaded up front. The current launcher's position is looked up lazily from the
 * default-launcher component and cached until the next load or apply. Applying a launcher may
 * first switch simple mode on or off, re-enables a package whose enabled setting is 2, and then
 * replaces the preferred activity for the home intent filter.
 */
package com.htc.home.personalize.picker.datamanager;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.htc.home.personalize.picker.PickerFragment;
import com.htc.home.personalize.util.DefaultLauncherUtil;
import com.htc.home.personalize.util.Logger;
import com.htc.home.personalize.util.SimpleModeUtil;
import com.htc.home.personalize.util.Utilities;
import com.htc.lib0.HDKLib0Util;
import com.htc.lib2.configuration.HtcWrapConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DefaultLauncherDataManager extends LocalDataManager {
    private static final String LOG_TAG = Logger.getLogTag(DefaultLauncherDataManager.class);
    /**
     * Static, so every instance shares this one list; loadData and unloadData on any instance
     * change it for all of them.
     */
    private static List<DefaultLauncherDataItem> m_LauncherList = new ArrayList<DefaultLauncherDataManager.DefaultLauncherDataItem>();
    /**
     * -1 means not yet resolved. It is resolved on first lookup after each load and updated when a
     * launcher is applied.
     */
    private int m_nCurrentPosition = -1;

    public final static ComponentName PWOER_SAVEING_LAUNCHER = new ComponentName(
            "com.htc.powersavinglauncher", "com.htc.powersavinglauncher.Launcher");

    public DefaultLauncherDataManager(Context context, PickerFragment.LocalPickerProxy localPickerProxy) {
        super(context, localPickerProxy);
    }

    @Override
    protected final void loadData(Context context) {
        long startTime = System.currentTimeMillis();
        super.loadData(context);
        List<ResolveInfo> showList = DefaultLauncherUtil.getNeedShowActivities(context);
        List<String> hideList = DefaultLauncherUtil.getNeedHidePackage();

        m_LauncherList.clear();
        Iterator<ResolveInfo> iterator = showList.iterator();
        // Show-list entries take the first positions. Home activities are appended after them
        // without checking for an existing entry, so an activity present in both lists is found by
        // convertIdToPosition at its earlier position.
        while (iterator.hasNext()) {
            ResolveInfo showitem = iterator.next();
            DefaultLauncherDataManager.DefaultLauncherDataItem launcherItem = new DefaultLauncherDataManager.DefaultLauncherDataItem(
                    context, showitem);
            m_LauncherList.add(launcherItem);
        }

        List<ResolveInfo> homeList = new ArrayList<ResolveInfo>();
        getHomeActivities(context, homeList);
        iterator = homeList.iterator();
        while (iterator.hasNext()) {
            ResolveInfo homeInfo = iterator.next();
            // Filtering is by package name, so every home activity of a hidden package is skipped.
            // Show-list entries are never filtered.
            if (hideList.contains(homeInfo.activityInfo.packageName)) {
                continue;
            }
            DefaultLauncherDataManager.DefaultLauncherDataItem launcherItem = new DefaultLauncherDataManager.DefaultLauncherDataItem(
                    context, homeInfo);
            m_LauncherList.add(launcherItem);
        }

        // The cached position is cleared before the lookup; otherwise getCurrentUsedItemPosition
        // would return the index from the previous list.
        m_nCurrentPosition = -1;
        setCurrentUsedItem(getCurrentUsedItemPosition(context));
        // Marked finished only after both the list and the selected position are set.
        setLocalDataManagerStatus(LocalDataManagerStatus.LoadFinished);
        Logger.d(LOG_TAG, "initial data takes " + (System.currentTimeMillis() - startTime) + " ms");
    }

    private void getHomeActivities(Context context, List<ResolveInfo> homeActivities) {
        PackageManager pm = context.getPackageManager();
        pm.getHomeActivities(homeActivities);
    }

    @Override
    public int getCurrentUsedItemPosition(Context context) {
        // -1 means both "unknown" and "not found", so when the default launcher is absent from the
        // list, every call repeats the lookup.
        if (m_nCurrentPosition == -1) {
            m_nCurrentPosition = retrieveCurrentLauncherPosition(context);
        }
        return m_nCurrentPosition;
    }

    /**
     * get current default launcher position from default setting.
     * 
     * @param context
     * @return Current default launcher position.
     */
    private int retrieveCurrentLauncherPosition(Context context) {
        ComponentName componentName = DefaultLauncherUtil.getDefaultLauncherComponent(context);
        return convertIdToPosition(componentName);
    }

    /**
     * Try to map the component name to DefaultLauncherDataManager.DefaultLauncherDataItem in
     * order to get Current launcher position. If not found, return -1.
     * 
     * @param componentName
     * @return Current launcher position.
     */
    public int convertIdToPosition(ComponentName componentName) {
        // Linear search comparing package and class names. A null argument never equals an item's
        // component, so it yields -1.
        int size = getItems().size();
        for (int i = 0; i < size; i++) {
            DefaultLauncherDataManager.DefaultLauncherDataItem item = getItems().get(i);
            if (item != null && item.getComponentName().equals(componentName)) {
                return i;
            }
        }

        return -1;
    }

    private List<DefaultLauncherDataManager.DefaultLauncherDataItem> getItems() {
        return m_LauncherList;
    }

    @Override
    protected final void unloadData(Context context) {
        super.unloadData(context);
        m_LauncherList.clear();
    }

    @Override
    protected int getDataItemCount() {
        return m_LauncherList.size();
    }

    @Override
    public DefaultLauncherDataItem getPickerItem(int position) {
        // Out-of-range positions, including -1, give null instead of throwing.
        return position >= 0 && position < getCount() ? m_LauncherList.get(position) : null;
    }

    @Override
    public String getItemLabel(Context context, int nPosition) {
        DefaultLauncherDataItem item = getPickerItem(nPosition);

        // A missing item gives a null label, not the base class's empty string.
        return (item == null ? null : item.getLabel());
    }

    @Override
    public Drawable getItemDrawable(Context context, int nPosition) {
        DefaultLauncherDataItem item = getPickerItem(nPosition);
        return (item == null ? null : item.getDrawable());
    }

    @Override
    public void onApply(Context context, int position) {
        DefaultLauncherDataItem launcherItem = getPickerItem(position);
        if (launcherItem == null) {
            Logger.w(LOG_TAG, "Fail to get launcher item with position: %d, when item count: %d",
                    position, getCount());
            return;
        }
        int nCurrentPosition = getCurrentUsedItemPosition(context);
        // Example: with launcher 2 current, applying 2 returns here without touching settings or
        // modes.
        if (nCurrentPosition == position) {
            Logger.w(LOG_TAG,
                    "Apply same launcher , no need to change settings currentPosition = %d applyPosition = %d",
                    nCurrentPosition, position);
            return;
        }
        boolean bIsSimpleMode = false;
        try {
            // Reads mode flag 1 from the configuration library. If that call throws, the trace is
            // printed and the flag stays false.
            bIsSimpleMode = HtcWrapConfiguration.getMode(context, 1);
        } catch (HDKLib0Util.HDKException e) {
            e.printStackTrace();
        }
        // Brings the mode in line with the target. Picking the simple launcher while the flag is
        // false calls enterSimpleMode, and picking any other launcher while it is true calls
        // leaveNormalMode. In any other case the mode is unchanged.
        if (launcherItem.getComponentName().equals(DefaultLauncherUtil.SIMPLE_LAUNCHER)
                && !bIsSimpleMode) {
            SimpleModeUtil.enterSimpleMode(context);
        } else if (!launcherItem.getComponentName().equals(DefaultLauncherUtil.SIMPLE_LAUNCHER)
                && bIsSimpleMode) {
            SimpleModeUtil.leaveNormalMode(context);
        }

        Logger.d(LOG_TAG, "Apply default launcher %d: %s", position, launcherItem.getComponentName());
        setDefaultLauncher(context, launcherItem.getComponentName());
        // Cached only after the preferred activity is replaced, so an exception above leaves the
        // previous position in place.
        m_nCurrentPosition = position;
    }

    /**
     * Collects, in query order, every activity that resolves ACTION_MAIN with CATEGORY_HOME under
     * MATCH_DEFAULT_ONLY; this is the candidate set for replacePreferredActivity. Any query
     * failure is rethrown as a RuntimeException.
     */
    private ComponentName[] getHomeActivityComponentSet(Context context) {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> list = new ArrayList<ResolveInfo>();
        try {
            list = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        } catch (Exception re) {
            throw new RuntimeException("Package manager has died", re);
        }

        final IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_MAIN);
        mHomeFilter.addCategory(Intent.CATEGORY_HOME);
        mHomeFilter.addCategory(Intent.CATEGORY_DEFAULT);

        int N = list.size();
        int bestMatch = 0;
        ComponentName[] componentSet = new ComponentName[N];
        for (int i = 0; i < N; ++i) {
            ResolveInfo r = list.get(i);
            componentSet[i] = new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            if (r.match > bestMatch)
                bestMatch = r.match;
        }

        return componentSet;
    }

    private void setDefaultLauncher(Context context, ComponentName launcher) {
        Logger.d(LOG_TAG, "replacePreferredLauncherActivity: %s", launcher);
        // A package whose enabled setting equals 2 is re-enabled before the candidate set is built
        // and the preference is replaced.
        if (context.getPackageManager().getApplicationEnabledSetting(launcher.getPackageName()) == 2) {
            Logger.w(LOG_TAG, "target activity disasbled");
            Utilities.setApplicationEnabled(context, launcher.getPackageName(), true);
        }

        final ComponentName[] set = getHomeActivityComponentSet(context);
        replacePreferredActivity(context, set, launcher);
    }

    private void replacePreferredActivity(Context context, ComponentName[] set,
            ComponentName activity) {
        PackageManager pm = context.getPackageManager();
        final IntentFilter mHomeFilter = new IntentFilter(Intent.ACTION_MAIN);
        mHomeFilter.addCategory(Intent.CATEGORY_HOME);
        mHomeFilter.addCategory(Intent.CATEGORY_DEFAULT);
        Logger.d(LOG_TAG, "Before call replacePreferredActivity");
        // Replaces the preferred activity for the HOME and DEFAULT filter with the chosen
        // component, using the candidate set and the MATCH_CATEGORY_EMPTY match value.
        pm.replacePreferredActivity(mHomeFilter, IntentFilter.MATCH_CATEGORY_EMPTY, set, activity);
        Logger.d(LOG_TAG, "After call replacePreferredActivity");
    }

    /**
     * Snapshot of one resolved launcher activity. Label and icon are loaded once, when the item is
     * built, and are not refreshed until the list is rebuilt.
     */
    private static class DefaultLauncherDataItem extends LocalDataItem {

        private ResolveInfo m_ResolveInfo = null;

        private String m_strLabel = null;
        private Drawable m_drawable = null;

        public DefaultLauncherDataItem(Context context, ResolveInfo resolveInfo) {
            PackageManager pm = context.getPackageManager();

            m_ResolveInfo = resolveInfo;
            m_strLabel = m_ResolveInfo.activityInfo.loadLabel(pm).toString();
            m_drawable = resolveInfo.activityInfo.loadIcon(pm);
        }

        public String getLabel() {
            return m_strLabel;
        }

        public Drawable getDrawable() {
            return m_drawable;
        }

        /**
         * Builds a new ComponentName on every call, so callers compare with equals rather than ==.
         */
        public ComponentName getComponentName() {
            return new ComponentName(m_ResolveInfo.activityInfo.packageName,
                    m_ResolveInfo.activityInfo.name);
        }
    }
}
