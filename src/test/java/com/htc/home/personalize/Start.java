/*
 * Launches this app the way a user would and records what appears on screen. It resolves an intent
 * against this package only and builds the first matching activity. It then follows each activity
 * that one starts, up to five launches in all. Afterwards it walks every window root the window
 * manager holds and skips finishing activities and zero-sized windows. It prints the texts of the
 * rest and paints them, activity windows first, into one PNG the size of the first window.
 */
package com.htc.home.personalize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (README): launches the manifest's launcher activity, or the
 * one that -Daction=ACTION resolves to, starts what it starts, lets the main looper run, prints the
 * texts on the screen and writes the top window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String action = System.getProperty("action");
        // An empty -Daction counts as unset and falls back to the launcher intent.
        Intent intent = action == null || action.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(action);
        // Restricting the package means only this app's own activities can resolve.
        intent.setPackage(RuntimeEnvironment.getApplication().getPackageName());
        TestScreens.addHtcFrameworkResources(RuntimeEnvironment.getApplication());
        List<Activity> activities = new ArrayList<Activity>();
        // The loop stops once no further activity was started, when getNextStartedActivity returns
        // null. The cap of five also stops two activities that start each other from looping
        // forever.
        for (int i = 0; intent != null && i < 5; i++) {
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
            // Uses the first resolved activity. If none resolves but the intent is explicit, it
            // uses the intent's component class; with neither, target is null. Class.forName
            // throws if the class is not on the test classpath.
            Class<? extends Activity> target = found.isEmpty() && intent.getComponent() == null ? null
                    : Class.forName(found.isEmpty() ? intent.getComponent().getClassName() : found.get(0).activityInfo.name)
                            .asSubclass(Activity.class);
            if (target == null) {
                System.out.println("No activity answers " + intent);
                return;
            }
            System.out.println("Starting " + target.getName());
            // setup() drives the activity to resumed and visible, which attaches its window to the
            // window manager.
            activities.add(Robolectric.buildActivity(target, intent).setup().get());
            ShadowLooper.idleMainLooper();
            // Removes and returns the next activity start recorded on the application, or null if
            // there is none.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        List<View> shown = new ArrayList<View>();
        List<View> activityWindows = new ArrayList<View>();
        // Every root registered with the window manager is listed, including dialog windows that
        // belong to no launched activity.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View root = WindowManagerGlobal.getInstance().getRootView(name);
            Activity owner = null;
            for (Activity activity : activities) {
                // The owner is the last launched activity whose decor view is this root, and null
                // for a dialog or any other window.
                owner = activity.getWindow().getDecorView() == root ? activity : owner;
            }
            // && binds tighter than ||, so a window is skipped if its owner is finishing, or if it
            // has no size whether or not it has an owner.
            if (owner != null && owner.isFinishing() || root.getWidth() <= 0 || root.getHeight() <= 0) {
                continue;
            }
            if (owner != null) {
                activityWindows.add(root);
            }
            System.out.println("Window " + name + ":");
            printTexts(root);
            shown.add(root);
        }
        if (!shown.isEmpty()) {
            // Activity windows first, dialogs over them, each centred as the window manager places it.
            shown.sort((a, b) -> Boolean.compare(!activityWindows.contains(a), !activityWindows.contains(b)));
            View first = shown.get(0);
            Bitmap bitmap = Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            for (View root : shown) {
                int save = canvas.save();
                // Centres each window on the first one. For example, with a 1080x1920 first window
                // and an 800x600 dialog, the offset is (140, 660).
                canvas.translate((first.getWidth() - root.getWidth()) / 2f, (first.getHeight() - root.getHeight()) / 2f);
                root.draw(canvas);
                // Restoring to the saved count keeps one window's translation from adding to the
                // next.
                canvas.restoreToCount(save);
            }
            // The path is relative to the working directory; the write fails if the target
            // directory does not exist.
            try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Wrote target/screen.png");
        }
    }

    /**
     * Unlike TestScreens.texts, this skips whole subtrees that are INVISIBLE or GONE, so hidden
     * texts are not printed.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
