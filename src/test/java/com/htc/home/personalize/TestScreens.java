package com.htc.home.personalize;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests read off a screen: the texts of a view tree, and waiting for work that the
 * screens hand to their own threads; and what the host holds for them: the HTC framework's
 * resources, and the receivers the package manager routes a broadcast to.
 */
public final class TestScreens {
    private TestScreens() {
    }

    public static List<String> texts(View view, List<String> out) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Adds the HTC framework's resources the device holds (stand-in, stubs/htc-framework-res). */
    public static void addHtcFrameworkResources(Context app) {
        app.getAssets().addAssetPath(new File("target/htc-framework-res.apk").getAbsolutePath());
    }

    /** Whether the package manager routes the broadcast to the receiver, as the system would. */
    public static boolean routesTo(Context context, Intent broadcast, Class<?> receiver) {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(broadcast, 0)) {
            if (info.activityInfo.name.equals(receiver.getName())) {
                return true;
            }
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
