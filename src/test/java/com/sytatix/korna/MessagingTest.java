/*
 * Tests the two messaging services. A push with notifyflag "n" should post one notification on
 * "channel-01" whose tap opens the push's url in WebViewPageFileup marked as coming from a
 * notification, or MainActivity when there is no url; two pushes with different urls must keep
 * their own tap intents, and flag "s" posts nothing. A new token should be saved as REG_ID and
 * registered with the backend under the device's aid.
 */
package com.sytatix.korna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences file the app keeps REG_ID in.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("UserDetails", Context.MODE_PRIVATE);

    /**
     * Asserts exactly one notification, then cancels all of them so the next check starts from
     * none, and returns the intent kept in its PendingIntent.
     */
    private Intent tapIntentOfTheOnlyNotification(NotificationManager notifications) {
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        notifications.cancelAll();
        return shadowOf(posted.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void aNewsPushPostsANotificationThatOpensItsPage() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "news-device");
        // Written before the push because the service appends it to the url.
        prefs.edit().putString("REG_ID", "news-token").commit();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        Map<String, String> data = new HashMap<>();
        data.put("notifyflag", "n");
        // The app name is put before the pushed title, so ": oznam" shows as "Korňa: oznam".
        data.put("title", ": oznam");
        data.put("body", "Zajtra nepôjde voda.");
        data.put("url", "https://www.backend.example/spravy.php?id=7");

        service.onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("channel-01", notification.getChannelId());
        assertEquals("Korňa: oznam", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Zajtra nepôjde voda.", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_launcher, notification.getSmallIcon().getResId());
        Intent tap = tapIntentOfTheOnlyNotification(notifications);
        assertEquals(WebViewPageFileup.class.getName(), tap.getComponent().getClassName());
        // The url already has "?id=7", so the REG_ID and the ANDROID_ID are appended with "&" as
        // deviceuid and aid.
        assertEquals("https://www.backend.example/spravy.php?id=7&deviceuid=news-token&aid=news-device", tap.getStringExtra("url"));
        assertTrue(tap.getBooleanExtra("isFromNotification", false));

        // Both notifications stay posted, and the test expects each to keep its own url, given
        // here without device parameters.
        data.put("url", "https://www.backend.example/a.html");
        service.onMessageReceived(new RemoteMessage(data));
        data.put("url", "https://www.backend.example/b.html");
        service.onMessageReceived(new RemoteMessage(data));
        Set<String> urls = new HashSet<>();
        for (Notification posted : shadowOf(notifications).getAllNotifications()) {
            urls.add(shadowOf(posted.contentIntent).getSavedIntent().getStringExtra("url"));
        }
        notifications.cancelAll();
        assertEquals(new HashSet<>(Arrays.asList("https://www.backend.example/a.html", "https://www.backend.example/b.html")), urls);

        // Without a url the tap opens MainActivity instead of a page.
        data.remove("url");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(MainActivity.class.getName(), tapIntentOfTheOnlyNotification(notifications).getComponent().getClassName());

        data.put("notifyflag", "s");
        service.onMessageReceived(new RemoteMessage(data));
        // The list is empty here because the helper cancelled the notification before.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aNewTokenIsKeptAndRegisteredWithTheBackend() throws Exception {
        // Only this test needs the backend, so it starts it itself.
        Host.startBackend();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "token-device");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        MyFirebaseInstanceIDService service = Robolectric.setupService(MyFirebaseInstanceIDService.class);

        service.onNewToken(token);

        // Both the saved token and the backend record must match before the wait ends.
        Host.await(() -> token.equals(prefs.getString("REG_ID", null))
                && token.equals(Backend.field(Backend.records().getProperty("token-device", ""), "regId")));
    }
}
