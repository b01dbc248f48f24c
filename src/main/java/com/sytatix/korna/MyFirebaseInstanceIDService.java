/*
 * Reacts to new Firebase messaging tokens. For each new token it starts an asynchronous token
 * lookup that stores the result under "REG_ID" in the "UserDetails" preferences. Without waiting
 * for that lookup, it posts the device details to the app server, using the token handed to
 * onNewToken. The request body has the same keys as the ones MainActivity sends.
 */
package com.sytatix.korna;

import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {

    public static final String REG_ID = "regId";
    RequestParams params = new RequestParams();
    /**
     * Holds the token from the latest onNewToken call and stays empty if onTokenRefresh is reached
     * any other way.
     */
    String regId = "";

    // the messaging host hands a new token here
    @Override
    public void onNewToken(String token) {
        regId = token;
        // The token must be assigned before this call, because the post inside reads the field.
        onTokenRefresh();
    }

    public void onTokenRefresh() {

        // The lookup finishes after the rest of this method has run, so its store into preferences
        // happens after the post below is sent.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Get new Instance ID token
                        String regidtask = task.getResult();

                        SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("REG_ID",  regidtask);
                        editor.commit();

                        Log.d("ContentValues", "regId generated:" + regidtask);
                    }
                });

        SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
        // This reads preferences before the lookup above has stored anything, so it can log the
        // previous token, or null when none was ever saved.
        Log.d("ContentValues", "regId refreshed (MyFirebaseInstanceIDService):" + prefs.getString("REG_ID", null));

        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String osInfo = String.valueOf(Build.VERSION.SDK_INT);
        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        params.put("emailId", "Kor\u0148a");
        // The value sent here is the token passed to onNewToken, not the result of the lookup
        // above.
        params.put("regId", regId);
        params.put("aid", android_id);
        params.put("lang", getString(R.string.lang));
        params.put("os", osInfo);
        params.put("manufacturer", manufacturer);
        params.put("model", model);
        params.put("versionname", ApplicationConstants.VERSION_NAME);
        params.put("store", ApplicationConstants.STORE_NAME);

        AsyncHttpClient client = new AsyncHttpClient();
        // The handler overrides nothing, so the server's reply is not read or stored.
        client.post(ApplicationConstants.APP_SERVER_URL, params , new AsyncHttpResponseHandler() {
        });
    }
}
