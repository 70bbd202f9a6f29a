/* Stand-in for HTC's lock screen idle screen info (com.htc.lockscreen.idlescreen.IdleScreenInfo): an idle screen service's name and thumbnail, read from its resolved service. */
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
}
