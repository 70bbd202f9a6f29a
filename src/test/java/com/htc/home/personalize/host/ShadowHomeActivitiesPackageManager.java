/*
 * Fills outActivities with every activity that resolves MAIN with the HOME category under
 * default-only matching. It then returns the component of the first preferred filter that carries
 * the HOME category, or null when none does.
 */
package com.htc.home.personalize.host;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host fix, not the app's: Robolectric answers PackageManager.getHomeActivities with nothing. This
 * answers as Android does: the installed home activities, and the preferred one if any.
 */
@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
public class ShadowHomeActivitiesPackageManager extends ShadowApplicationPackageManager {
    @Implementation
    protected ComponentName getHomeActivities(List<ResolveInfo> outActivities) {
        outActivities.addAll(queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME),
                PackageManager.MATCH_DEFAULT_ONLY));
        List<IntentFilter> filters = new ArrayList<IntentFilter>();
        List<ComponentName> preferred = new ArrayList<ComponentName>();
        // The two lists come back parallel, so filter i belongs to component i; a null package
        // means every package.
        getPreferredActivities(filters, preferred, null);
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).hasCategory(Intent.CATEGORY_HOME)) {
                return preferred.get(i);
            }
        }
        return null;
    }
}
