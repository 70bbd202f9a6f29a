/*
 * Builds the personalize carousel with the HTC framework resources added and checks what it shows
 * and sends. On start it shows the display and sound tabs and requests a widget scan. Its second
 * tab opens the main screen with tab id 2002 and becomes selected, with an icon unlike an
 * unselected one. Its tabs table holds three rows, and the finish broadcast closes it.
 */
package com.htc.home.personalize;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.TextView;

import com.htc.home.personalize.main.PersonalizeMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PersonalizeCarouselTest {

    @Test
    public void tabsOpenTheMainScreenWithTheirIdsAndFinishClosesTheCarousel() {
        // where the tab icons are
        TestScreens.addHtcFrameworkResources(RuntimeEnvironment.getApplication());
        // setup() runs the activity through create, start and resume, so the window's views exist
        // for the text walk.
        PersonalizeCarousel carousel = Robolectric.buildActivity(PersonalizeCarousel.class).setup().get();
        List<String> texts = TestScreens.texts(carousel.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(texts.toString(), texts.contains(carousel.getString(R.string.personalize_list_personalize_display))
                && texts.contains(carousel.getString(R.string.personalize_list_personalize_sound)));
        // no widgets known yet: a widget scan is asked for
        assertEquals("com.htc.rosie.ACTION_START_SCAN_HTC_WIDGET",
                shadowOf(carousel.getApplication()).getBroadcastIntents().get(0).getAction());

        // Index 1 is the second tab; the intent it starts carries 2002 as personalize_tab_id.
        carousel.getCarouselHost().getCarouselWidget().getChildTabViewAt(1).performClick();
        Intent started = shadowOf(carousel).getNextStartedActivity();
        assertEquals(2002, started.getIntExtra("personalize_tab_id", 0));
        // Resolving through the package manager checks that the manifest maps the started intent
        // to the main activity.
        assertEquals(PersonalizeMainActivity.class.getName(), carousel.getPackageManager()
                .resolveActivity(started, 0).activityInfo.name);
        assertEquals(1, carousel.getCarouselHost().getCurrentTab());
        // Each tab shows an icon; the selected tab's icon is told apart from the others.
        Drawable selected = ((TextView) carousel.getCarouselHost().getCarouselWidget().getChildTabViewAt(1))
                .getCompoundDrawables()[1];
        Drawable other = ((TextView) carousel.getCarouselHost().getCarouselWidget().getChildTabViewAt(0))
                .getCompoundDrawables()[1];
        // The icon must be at least 24 dp wide; at density 2 that means an intrinsic width of 48
        // px or more.
        assertTrue(selected.getIntrinsicWidth() >= 24 * carousel.getResources().getDisplayMetrics().density);
        // getCurrent() takes the frame a state-dependent drawable is showing now, so selected and
        // unselected frames are compared.
        assertNotEquals(other.getCurrent().getConstantState(), selected.getCurrent().getConstantState());
        try (Cursor tabs = carousel.getContentResolver().query(
                Uri.parse("content://" + PersonalizeCarousel.AUTHORITY + "/tabs"), null, null, null, "position")) {
            assertEquals(3, tabs.getCount());
        }

        carousel.sendBroadcast(new Intent(PersonalizeCarousel.ACTION_FINISH_PERSONALIZE));
        // Idling the main looper lets the carousel's registered receiver handle the finish
        // broadcast.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(carousel.isFinishing());
    }
}
