package com.htc.home.personalize.storedatamanager;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import com.android.providers.downloads.DownloadProvider;
import com.htc.csengine.CSProvider;
import com.htc.home.personalize.TestScreens;
import com.htc.cslib.util.CSAppProvisioning;
import com.htc.stores.StoresServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device holds for the store calls: the CS account app and engine installed, the engine's
 * provider provisioned and signed in, the downloads provider, mounted storage, and the stores server stand-in on 127.0.0.1 that the base-address setting
 * points at, and the HTC framework's resources (stand-in). Also runs the services the app starts, as the host would.
 */
public class StoresHost {
    public final File data;
    public final StoresServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public StoresHost(File data) throws IOException {
        this.data = data;
        StoreDataDB.getInstance(app).clearAllData();
        TestScreens.addHtcFrameworkResources(app);
        server = new StoresServer(data, 0);
        ShadowSystemProperties.override(CSAppProvisioning.BASE_URL_PROPERTY, server.baseUrl());
        install("com.htc.cs", "3.0");
        install("com.htc.csengine", "3.0");
        Robolectric.setupContentProvider(CSProvider.class, CSProvider.AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("ttl", 86400);
        row.put("service", server.baseUrl());
        row.put("authkey", "device.signed-in");
        app.getContentResolver().insert(CSAppProvisioning.CONTENT_URI, row);
        Robolectric.setupContentProvider(DownloadProvider.class, DownloadProvider.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 16, 1 << 16, 1 << 16);
    }

    private void install(String pkg, String version) throws IOException {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.targetSdkVersion = 22;
        info.applicationInfo.dataDir = Files.createTempDirectory(pkg).toString();
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Writes a small file under the data folder. */
    public File file(String path, String content) throws IOException {
        File f = new File(data, path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    /** Runs the StoreDataService requests started so far and returns the broadcasts sent since. */
    public List<Intent> runStoreService() {
        shadowOf(Looper.getMainLooper()).idle();
        int before = shadowOf(app).getBroadcastIntents().size();
        runStartedStoreRequests();
        shadowOf(Looper.getMainLooper()).idle();
        List<Intent> all = shadowOf(app).getBroadcastIntents();
        return new ArrayList<Intent>(all.subList(before, all.size()));
    }

    /** Runs the StoreDataService requests started so far; their answers wait on the main looper. */
    public int runStartedStoreRequests() {
        int n = 0;
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (StoreDataService.class.getName().equals(started.getComponent().getClassName())) {
                Robolectric.buildService(StoreDataService.class, started).create().get().onHandleIntent(started);
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper and the store service until the condition holds (five seconds at most). */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            runStoreService();
            Thread.sleep(20);
        }
        runStoreService();
    }

    public void stop() {
        server.stop();
    }
}
