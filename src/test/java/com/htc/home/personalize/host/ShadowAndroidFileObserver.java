package com.htc.home.personalize.host;

import android.os.FileObserver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.IOException;
import java.nio.file.NoSuchFileException;

/**
 * Host fix, not the app's (robolectric.properties names it for every test and the start command):
 * on Android a FileObserver on a folder that does not exist yet watches nothing, while Robolectric's
 * throws NoSuchFileException. This answers as Android does.
 */
@Implements(FileObserver.class)
public class ShadowAndroidFileObserver extends ShadowFileObserver {
    @Override
    @Implementation
    protected synchronized void startWatching() throws IOException {
        try {
            super.startWatching();
        } catch (NoSuchFileException e) {
            // Nothing to watch, as with inotify on a missing path.
        }
    }
}
