/*
 * Tests the system theme files provider through ContentResolver.call: one command deletes named
 * files in the current theme folder and returns writable descriptors for other named files, and
 * another empties the folder. The first test also checks that names climbing out with ../ are
 * neither deleted nor opened.
 */
package com.htc.home.personalize.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.ParcelFileDescriptor;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SysThemeFilesProviderTest {
    private static final String AUTHORITY = "com.htc.home.personalize.theme.SysThemeFilesProvider";

    @Test
    public void callDeletesAskedFilesAndHandsOutWritableDescriptors() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SysThemeFilesProvider.class, AUTHORITY);
        // After setup the htc_current_theme_sys system setting matches getCurrentThemePath, and
        // the test works in that folder.
        String folder = Settings.System.getString(app.getContentResolver(), "htc_current_theme_sys");
        assertEquals(SysThemeFilesProvider.getCurrentThemePath(app), folder);
        File old = new File(folder, "old.xml");
        File kept = new File(folder, "kept.xml");
        // A file outside the theme folder that must survive the delete list.
        File outside = new File(app.getFilesDir(), "outside.xml");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile() && kept.createNewFile() && outside.createNewFile());

        Bundle args = new Bundle();
        // The delete list names one file inside the folder and one that climbs out; the open list
        // asks for a new file and an escaping one.
        args.putStringArray("EXTRA_KEYS_DELETE_FILE_CHILDREN_NAME", new String[] {"old.xml", "../outside.xml"});
        args.putStringArray("EXTRA_KEYS_FILE_CHILDREN_NAME", new String[] {"colors.xml", "../escape.xml"});
        Bundle result = app.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                "COMMAND_GET_SYS_THEME_FDS", "REQUEST_DELETE", args);

        assertFalse(old.exists());
        assertTrue(kept.exists() && outside.exists());
        Parcelable[] fds = result.getParcelableArray("RESPONSE_KEYS_SYS_THEME_FD");
        // The escaping name gets a null slot, so the array stays aligned with the requested names.
        assertNull(fds[1]);
        // Writing through descriptor 0 must land in colors.xml, which shows the file was created
        // and opened for writing.
        try (FileOutputStream out = new FileOutputStream(((ParcelFileDescriptor) fds[0]).getFileDescriptor())) {
            out.write("red".getBytes());
        }
        assertEquals("red", new String(Files.readAllBytes(new File(folder, "colors.xml").toPath())));
    }

    @Test
    public void deleteRequestWithoutArgsEmptiesTheThemeFolder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(SysThemeFilesProvider.class, AUTHORITY);
        File old = new File(SysThemeFilesProvider.getCurrentThemePath(app), "old.xml");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());

        Bundle result = app.getContentResolver().call(Uri.parse("content://" + AUTHORITY),
                "COMMAND_DELE_SYS_THEME_FILES", "REQUEST_DELETE", null);

        // This command returns no bundle; the folder itself stays and only its contents go.
        assertNull(result);
        assertFalse(old.exists());
        assertTrue(old.getParentFile().isDirectory());
    }
}
