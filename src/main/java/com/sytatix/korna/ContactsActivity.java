/*
 * Shows a three-column grid of contacts fetched from the backend and opens each tapped link in a
 * way chosen by its scheme. onCreate builds the views and calls initView, which shows a progress
 * dialog and starts a ContactsFetchDataTask with this activity as listener. The task then calls
 * onFetchComplete or onFetchFailure on the main thread, and both dismiss the dialog. A broadcast
 * whose action equals ApplicationConstants.REGISTRATION_ID reruns initView to reload the list.
 * onDestroy unregisters that receiver and cancels the last task started.
 */
package com.sytatix.korna;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class ContactsActivity extends AppCompatActivity implements ContactsFetchDataListener {

    private RecyclerView recyclerView;

    private TextView headerTitle;
    private ProgressDialog dialog;
    private ContactsFetchDataTask task;
    final int PERMISSION_REQUEST_CODE = 112;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //Checking for the notification permission
        //If permission is not granted , will request for permission
        try {
        // The request is made only on versions newer than S_V2, where POST_NOTIFICATIONS is a
        // runtime permission; any exception here is swallowed so startup goes on.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS},
                        PERMISSION_REQUEST_CODE);
        }
        } catch (Exception e) {
            //empty
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contacts);

        headerTitle = findViewById(R.id.tv_header_name);
        headerTitle.setText(R.string.app_name);
        recyclerView = findViewById(R.id.categories_list);
        recyclerView.setVisibility(View.GONE);
        initView();

        // Reload the contacts whenever a broadcast with this action is received
        registerReceiver(mMessageReceiver, new IntentFilter(ApplicationConstants.REGISTRATION_ID));
    }

    private void initView() {
        SharedPreferences userDetails = this.getSharedPreferences("UserDetails", MODE_PRIVATE);
        // If no ID has been stored yet, regId is null and the concatenation below puts the text
        // "null" into the deviceuid parameter.
        String regId = userDetails.getString("REG_ID", null);

        Log.d("ContentValues", "regId for urls GET from preferences (ContactsActivity) present:" + (regId != null));

        String aid = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

        // Each call creates a new dialog and task and overwrites both fields, which is why the
        // receiver dismisses the old dialog first.
        dialog = ProgressDialog.show(ContactsActivity.this, "", getString(R.string.tt_loading));
        final String url = ApplicationConstants.URL_BACKEND_CONTACTS+"&lang="+getString(R.string.lang)+"&deviceuid="+regId+"&aid="+aid;
        task = new ContactsFetchDataTask(this);
        task.execute(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregister mMessageReceiver
        unregisterReceiver(mMessageReceiver);

        // Close the progress dialog and drop the answer of a fetch still running
        if (dialog != null) {
            dialog.dismiss();
        }
        // Cancelling stops onPostExecute from running, so neither listener callback reaches this
        // destroyed activity; task is set because onCreate always calls initView.
        task.cancel(true);
    }

    @Override
    public void onFetchComplete(List<ContactsApplication> data) {

        if (dialog != null) {
            dialog.dismiss();
        }

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(gridLayoutManager);
        ContactsListAdapter adapter = new ContactsListAdapter(this, data);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);

        // The prefixes exclude one another, so at most one branch starts an activity; links with
        // any other scheme do nothing.
        adapter.setOnCategoryClick(url -> {
            if (url.startsWith("http://")
                    || url.startsWith("https://")) {
                Intent intent = new Intent(getApplicationContext(), WebViewPageFileup.class);
                Bundle bundle = new Bundle();
                if ((url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".docx") || url.endsWith(".xls") || url.endsWith(".ppt") || url.endsWith(".xlsx") || url.endsWith(".pptx") || url.contains("file="))
                        && !url.toLowerCase().contains("docs.google.com")) {
                    url = "https://docs.google.com/gview?embedded=true&url=" + url.replace("&", "%26");
                }
                bundle.putString("url", url);
                intent.putExtras(bundle);
                startActivity(intent);
            }
            if (url.startsWith("mailto:")) {
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
                startActivity(intent);
            }
            if (url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
            if (url.startsWith("market://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFetchFailure(String msg) {

        if (dialog != null) {
            dialog.dismiss();
        }

        // msg is the task's error text, such as "No internet connection!" or "Bad response"; the
        // grid is left as it was.
        Toast.makeText(ContactsActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    /**
     * A reload dismisses any dialog from a fetch still showing before initView opens a new one.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (dialog != null) {
                dialog.dismiss();
            }

            initView();
        }
    };
}
