/*
 * Shows the font size dialog over a plain activity and checks it end to end: the four size labels
 * in order, the current size drawn as activated, and a tap on the first row changing the
 * configuration's font scale. Labels come from building each adapter row and collecting its texts
 * through TestScreens.
 */
package com.htc.home.personalize.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.htc.home.personalize.TestScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChooseFontSizeDialogFragmentTest {

    @Test
    public void listsTheSizesAndWritesTheChosenScale() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChooseFontSizeDialogFragment.newInstance().show(activity.getFragmentManager(), "size");
        // Lets the fragment transaction commit so the dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = TestScreens.find(dialog.getWindow().getDecorView(), ListView.class);
        List<String> sizes = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView builds every row, including any the list has not laid out.
            TestScreens.texts(list.getAdapter().getView(i, null, list), sizes);
        }
        assertEquals(List.of("Small", "Medium", "Large", "Extra large"), sizes);
        // The current size is checked: its row is activated, a state that the rows' background
        // draws apart from the others.
        View checked = list.getChildAt(list.getCheckedItemPosition() - list.getFirstVisiblePosition());
        assertTrue(checked.isActivated());
        StateListDrawable background = (StateListDrawable) checked.getBackground();
        // Index 0 would match for both state sets if the background had no activated entry;
        // different indexes prove it draws activated rows apart from the rest.
        assertNotEquals(background.findStateDrawableIndex(new int[0]),
                background.findStateDrawableIndex(new int[] {android.R.attr.state_activated}));

        // Position 0 is "Small", which must set a font scale of 0.85.
        list.performItemClick(null, 0, 0);
        // Polled, since the test does not rely on the new scale being in place when
        // performItemClick returns.
        TestScreens.waitFor(() -> activity.getResources().getConfiguration().fontScale == 0.85f);
        assertEquals(0.85f, activity.getResources().getConfiguration().fontScale, 0f);
    }
}
