/*
 * Serves as the launch screen. When no network is active, it shows a dialog whose button closes
 * the app. Otherwise it posts the device's details, including the last stored messaging token, to
 * the app server and saves the reply under "newscount" in the "UserDetails" preferences. It then
 * asks Firebase for the current token, stores it under "REG_ID" and posts the same details again
 * with it. Both requests and the token lookup are asynchronous, and the activity starts
 * ContactsActivity and finishes without waiting for them. Their callbacks still write to shared
 * preferences, which other code reads under the same keys.
 */
package com.sytatix.korna;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class MainActivity extends AppCompatActivity {
    ProgressDialog prgDialog;
    public static final String REG_ID = "regId";
    /**
     * Both posts share this object, so the second round of put calls replaces the same keys and
     * the second request carries the freshly fetched token.
     */
    RequestParams params = new RequestParams();
    Context applicationContext;
    /**
     * Holds the latest server reply with any leading byte order mark removed, and is mirrored into
     * preferences under "newscount".
     */
    String newscount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        applicationContext = getApplicationContext();

        // On the offline path nothing is posted and no other screen is started; the dialog's
        // button is the only way forward.
        if (!IsOnline()) {
            new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.tt_connectionerror))
                    .setMessage(getString(R.string.tt_checksettings))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            MainActivity.this.finish();
                        }
                    })
                    .setIcon(R.drawable.ic_launcher)
                    .show();
        } else {

            SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
            // Returns the empty string until a token has been stored, for example on the first
            // launch, and that empty value is posted as is.
            String regid = prefs.getString("REG_ID", "");
            Log.d("ContentValues", "regId 1st try GET from preferences:" + regid);

            String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
            String osInfo = String.valueOf(Build.VERSION.SDK_INT);
            String manufacturer = android.os.Build.MANUFACTURER;
            String model = android.os.Build.MODEL;
            // These keys and values form the request body the server receives, and the token
            // refresh service sends the same set.
            params.put("emailId", "Kor\u0148a");
            params.put("regId", regid);
            params.put("aid", android_id);
            params.put("lang", getString(R.string.lang));
            params.put("os", osInfo);
            params.put("manufacturer", manufacturer);
            params.put("model", model);
            params.put("versionname", ApplicationConstants.VERSION_NAME);
            params.put("store", ApplicationConstants.STORE_NAME);

            AsyncHttpClient client = new AsyncHttpClient();
            // Only onSuccess is overridden, so a failed request leaves the stored newscount as it
            // was.
            client.post(ApplicationConstants.APP_SERVER_URL, params , new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    Log.d("ContentValues", "response:" + response);
                    newscount = response;

                    if (newscount.startsWith("\uFEFF")) {
                        newscount = newscount.substring(1); // Remove the BOM
                    }

                    SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("newscount",  newscount);
                    // The commit call writes synchronously, so the value is in preferences once it
                    // returns.
                    editor.commit();
                    Log.d("ContentValues", "newscount:" + newscount);
                }
            });

            // This lookup completes later, usually after this activity has already finished below.
            FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // When the lookup fails, neither the stored token nor the server is updated;
                    // only the first post has run.
                    if (!task.isSuccessful()) {
                        return;
                    }

                    // Get new Instance ID token
                    String regidtask = task.getResult();

                    // Store into prefs
                    SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("REG_ID", regidtask);
                    editor.commit();

                    Log.d("ContentValues", "regId generated from Task (still MainActivity) + PUT into preferences:" + regidtask);

                    String android_id = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);
                    String osInfo = String.valueOf(Build.VERSION.SDK_INT);
                    String manufacturer = android.os.Build.MANUFACTURER;
                    String model = android.os.Build.MODEL;
                    // This reuses the field filled in above, so each put overwrites the earlier
                    // value for that key rather than adding a second one.
                    params.put("emailId", "Kor\u0148a");
                    params.put("regId", regidtask);
                    params.put("aid", android_id);
                    params.put("lang", getString(R.string.lang));
                    params.put("os", osInfo);
                    params.put("manufacturer", manufacturer);
                    params.put("model", model);
                    params.put("versionname", ApplicationConstants.VERSION_NAME);
                    params.put("store", ApplicationConstants.STORE_NAME);

                    AsyncHttpClient client = new AsyncHttpClient();
                    client.post(ApplicationConstants.APP_SERVER_URL, params , new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String response) {
                            Log.d("ContentValues", "response:" + response);
                            newscount = response;

                            if (newscount.startsWith("\uFEFF")) {
                                newscount = newscount.substring(1); // Remove the BOM
                            }

                            SharedPreferences prefs = getSharedPreferences("UserDetails", MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("newscount",  newscount);
                            editor.commit();
                            Log.d("ContentValues", "newscount:" + newscount);
                        }
                    });

                }
            });

            //start ContactsActivity, then destroy this one
            startActivity(new Intent(applicationContext, ContactsActivity.class));
            // Finishing right after starting the next screen keeps this one off the back stack.
            // The pending callbacks still run because they hold a reference to this instance.
            this.finish();
        }

    }

    /**
     * Reports true when a network is connected or connecting, and false when there is no active
     * network at all, since getActiveNetworkInfo returns null in that case.
     */
    public boolean IsOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
    }
}
