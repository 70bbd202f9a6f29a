/*
 * Checks the device gate on a host that is not an authorized device. Creating the main screen
 * makes it finish at once and start the gate activity. The gate is then built from that same
 * started intent, so it runs with exactly what the main screen sent. Its alert dialog must show
 * the unauthorized-device texts, and its neutral button must finish the gate.
 */
package com.htc.home.personalize;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.htc.home.personalize.main.PersonalizeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device gate, with the manifest's application on this host, which is not an authorized device. */
@RunWith(RobolectricTestRunner.class)
public class ForbiddenActivityTest {

    @Test
    public void theGateReplacesTheMainScreenWithItsDialog() {
        // Guards the precondition that the manifest's own application class is in use, since this
        // class sets no @Config application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof PersonalizeApplication);
        PersonalizeMainActivity main = Robolectric.buildActivity(PersonalizeMainActivity.class).create().get();
        assertTrue(main.isFinishing());
        // The gate is found through the application's started-activity queue, not through the main
        // activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForbiddenActivity.class.getName(), next.getComponent().getClassName());

        ForbiddenActivity gate = Robolectric.buildActivity(ForbiddenActivity.class, next).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        List<String> texts = TestScreens.texts(dialog.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.containsAll(List.of("Unauthorized device", "This app is not compatible with this device.")));

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The click's effect may be posted to the main looper; idling runs it before the finishing
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
    }
}
