/*
 * Turns incoming Firebase data messages into system notifications. A notification is shown only
 * when the "notifyflag" field is "n". When the message carries a url, tapping the notification
 * opens WebViewPageFileup with that url. Links containing ".php" first get the stored token and
 * the device's Android id appended. Without a url, tapping opens MainActivity. Each notification
 * gets a random id, which also serves as its PendingIntent request code.
 */
package com.sytatix.korna;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Only the data payload is read; a missing key yields null.
        Map<String, String> UserInfoMap = remoteMessage.getData();
        String title = UserInfoMap.get("title");
        String message = UserInfoMap.get("body");
        String notifyFlag = UserInfoMap.get("notifyflag");
        String url = UserInfoMap.get("url");

        // A null flag or any other value shows nothing; calling equals on the literal keeps a null
        // flag from throwing.
        if ("n".equals(notifyFlag)) {
            sendNotification(title, message, url);
        }
    }

    private void sendNotification(String title,String message, String url) {

        // The title is appended directly to the app name with no separator; a null title appears
        // as the text "null".
        String mTitle = getString(R.string.app_name) + title;

        // nextInt(8999) returns 0 to 8998, so the id falls between 1000 and 9998.
        int notificationID = new Random().nextInt(9998-999) + 1000;           //generate random number
        // The same channel id is passed to the builder below, so on API 26 and newer the
        // notification goes to the channel created here.
        String CHANNEL_ID = "channel-01";

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel with an id that already
        // exists does not add a second one.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "Channel Name", importance);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        Intent pIntent;
        if (url != null && !url.isEmpty() ) {
            // The match is on a substring anywhere in the url, not only at the end.
            if (url.contains(".php")) {
                // append the device identifiers to PHP links

                SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
                String regId = prefs.getString("REG_ID", null);
                String androidId = Settings.Secure.getString(MyFirebaseMessagingService.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                // If either identifier is missing, the url is used unchanged.
                if (regId != null && androidId != null) {
                    // For example, "page.php?id=5" becomes
                    // "page.php?id=5&deviceuid=<token>&aid=<id>". The parameters are joined with
                    // "&", so they continue an existing query string.
                    url += "&deviceuid=" + regId + "&aid=" + androidId;
                }
            }

            // open the url in the web view activity
            pIntent = new Intent(this, WebViewPageFileup.class);

            Bundle extras = new Bundle();
            extras.putString("url", url);
            // This extra tells the web view activity that it was opened from a notification tap.
            extras.putBoolean("isFromNotification", true);
            pIntent.putExtras(extras);

        } else {
            // Without a url, a tap simply opens the launch screen.
            pIntent = new Intent(this, MainActivity.class);
        }
        
        // If the target activity is already in the task, the activities above it are cleared.
        pIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Android 12 (API 31) and newer require an explicit mutability flag
        final int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_ONE_SHOT;
        // Passing the random id as the request code keeps each notification's PendingIntent, and
        // the extras it carries, separate from the others.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationID, pIntent, flag);

        Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);               //zvuk

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(MyFirebaseMessagingService.this,CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(mTitle)
                .setContentText(message)
                .setAutoCancel(true)
                .setSound(notificationSoundUri)
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        notificationBuilder.setTicker(mTitle);

        // The large icon is decoded from the launcher drawable and shown only on API 21 and newer.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            notificationBuilder.setLargeIcon(largeIcon);
        }

        // These defaults apply to versions before API 26; from API 26 the channel's settings
        // decide the light, sound and vibration.
        notificationBuilder.setDefaults( Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        // If a random id repeats while an earlier notification with that id is still shown, the
        // earlier one is replaced.
        mNotificationManager.notify(notificationID, notificationBuilder.build());
    }
}
