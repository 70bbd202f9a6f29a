/* Stand-in for HTC's lock screen idle screen info (com.htc.lockscreen.idlescreen.IdleScreenInfo): an idle screen service's name, thumbnail, label and description, read from its resolved service. */
package com.htc.lockscreen.idlescreen;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

public class IdleScreenInfo {
    private final ResolveInfo mService;

    public IdleScreenInfo(ResolveInfo service) {
        mService = service;
    }

    public String getServiceName() {
        return mService.serviceInfo.name;
    }

    public Drawable loadThumbnail(PackageManager pm) {
        return mService.loadIcon(pm);
    }

    public CharSequence loadLabel(PackageManager pm) {
        return mService.loadLabel(pm);
    }

    /** The service's description text, as its manifest gives it. */
    public CharSequence loadDescription(PackageManager pm) {
        int res = mService.serviceInfo.descriptionRes;
        return res == 0 ? "" : pm.getText(mService.serviceInfo.packageName, res, mService.serviceInfo.applicationInfo);
    }
}
