/*
 * Runs the app from its launcher intent under Robolectric with native graphics, against the
 * backend that Host starts. Each activity built is asked for the next intent it started, and the
 * chain is followed until no intent is left or none resolves to an activity of the app. The main
 * looper then runs for five seconds so requests can land, after which the visible texts and the
 * latest toast are printed and the last screen is saved as target/screen.png.
 */
package com.sytatix.korna;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** Starts the app as Android would, with Robolectric as the host: mvn test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Host.startBackend();
        Application app = RuntimeEnvironment.getApplication();
        // The aid under which the backend records this run's registration.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        ResolveInfo target;
        // Only activities that the package manager can resolve are built; an intent that resolves
        // to nothing ends the walk, leaving the last activity built in place.
        while (intent != null && (target = app.getPackageManager().resolveActivity(intent, 0)) != null) {
            System.out.println("starting " + target.activityInfo.name);
            Class<? extends Activity> type = Class.forName(target.activityInfo.name).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, intent).setup().get();
            // Takes the first intent this activity started, so that is the one followed.
            intent = shadowOf(activity).getNextStartedActivity();
        }
        long settled = System.currentTimeMillis() + 5000;
        // The condition depends on time alone, so await idles the main looper in 20 ms steps for
        // about five seconds.
        Host.await(() -> System.currentTimeMillis() > settled);

        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // Native graphics mode makes draw put real pixels into the bitmap, at the size the decor
        // view was laid out to.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality argument makes no difference.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " on screen, saved as target/screen.png");
    }

    /**
     * Walks the view tree depth first; isShown also requires every ancestor to be visible, so
     * texts in hidden containers are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
