/*
 * Shows the web page named by the "url" extra in a WebView with JavaScript on, lets the page's
 * file inputs take a file from the system picker, and decides where back goes. onShowFileChooser
 * keeps the page's callback in filePathCallback and starts the picker; onActivityResult later
 * answers that callback once and clears it, so a result only reaches the page after a chooser has
 * opened. Back steps through the page history first, then goes to MainActivity when the launching
 * intent set isFromNotification, or leaves as usual otherwise.
 */
package com.sytatix.korna;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

public class WebViewPageFileup extends AppCompatActivity {

    /**
     * Ties the picker's result to this chooser; results arriving with any other request code are
     * passed over in onActivityResult.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 1;

    private WebView webView;
    /**
     * Non-null only between a chooser opening and the picker's result.
     */
    private ValueCallback<Uri[]> filePathCallback;
    /**
     * Read once in onCreate; false when the launching intent has no such extra.
     */
    private boolean isFromNotification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        isFromNotification = getIntent().getBooleanExtra("isFromNotification", false);

        webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new NoErrorWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // a file input of the page opens the system file picker
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                // A second chooser replaces any callback still held, so only the newest one gets
                // the next result.
                filePathCallback = callback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // Any MIME type is offered and the page's FileChooserParams are not read.
                intent.setType("*/*");
                startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
                // Returning true tells the WebView that the app will answer the callback itself.
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_REQUEST_CODE && filePathCallback != null) {
            // the chosen file goes back to the page, nothing when the picker was cancelled
            Uri[] result = (resultCode == RESULT_OK && data != null && data.getData() != null) ? new Uri[]{data.getData()} : null;
            filePathCallback.onReceiveValue(result);
            // Cleared after one answer so a later result with the same code finds no callback and
            // is passed over.
            filePathCallback = null;
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (isFromNotification) {
            // opened from a notification: back returns to the app instead of leaving it
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }
}
