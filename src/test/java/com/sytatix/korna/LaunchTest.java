/*
 * Tests MainActivity's launch in two network states. Online it is expected to start
 * ContactsActivity, finish, and register the device's messaging token with the backend, keeping
 * the token and the returned device count in the "UserDetails" preferences. Offline it shows a
 * check-settings alert whose button finishes the app without starting anything.
 */
package com.sytatix.korna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void onlineRegistersTheDeviceThenOpensTheContacts() throws Exception {
        // Sets the device id that the backend uses as the key of this registration.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "launch-device");
        // FirebaseMessaging gives one token for the whole process, so this is the value the app
        // sends.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        SharedPreferences prefs = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Registration runs off the main thread; the empty default lets field search a string even
        // before the record exists.
        Host.await(() -> token.equals(Backend.field(Backend.records().getProperty("launch-device", ""), "regId"))
                && prefs.contains("newscount"));
        String record = Backend.records().getProperty("launch-device");
        assertEquals("sk", Backend.field(record, "lang"));
        assertEquals("9.20.0", Backend.field(record, "versionname"));
        assertEquals(token, prefs.getString("REG_ID", null));
        // The backend keeps one record per aid and answers their count, so registrations from
        // earlier tests in the same JVM count too; with two devices recorded, "2" is stored.
        assertEquals(String.valueOf(Backend.records().size()), prefs.getString("newscount", null));
    }

    @Test
    public void offlineShowsAnAlertWhoseButtonClosesTheApp() {
        // No active network makes the app take its offline path.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.tt_checksettings), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click posted before checking that the activity finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
