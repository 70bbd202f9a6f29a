/*
 * Checks the low-storage flow. Starting StorageFullActivity shows an AlertDialog whose texts
 * include the low-storage title. Pressing its positive button starts an explicit activity in
 * another package and finishes StorageFullActivity.
 */
package com.htc.home.personalize;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StorageFullActivityTest {

    @Test
    public void lowStorageDialogOpensTheLowMemoryWizard() {
        StorageFullActivity activity = Robolectric.buildActivity(StorageFullActivity.class).setup().get();
        // Takes the most recently shown dialog, which setup() just displayed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = TestScreens.texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        // The collected texts are the failure message, so a failing run shows what the dialog did
        // say.
        assertTrue(texts.toString(), texts.contains(activity.getString(R.string.dialog_storage_low_title)));

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted by the click, so the activity start and finish are recorded before they
        // are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ComponentName("com.htc.lmw", "com.htc.lmw.MainActivity"),
                shadowOf(activity).getNextStartedActivity().getComponent());
        assertTrue(activity.isFinishing());
    }
}
