package com.sytatix.korna;

import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that shows an error page when the host cannot be resolved
 * and calls super for all other errors.
 */
class NoErrorWebViewClient extends WebViewClient {

    /**
     * Logs every error with its code, then decides whether to replace the page.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        Log.e(String.valueOf(errorCode),description);
        switch (errorCode) {
            // Only a failed DNS lookup gets the replacement page. Every other code falls through
            // to the default handling.
            case ERROR_HOST_LOOKUP:
                String summary = "<html><body style='background: black;'><p align='center' style='color: red;'><h1>"
                        + view.getContext().getString(R.string.support_error) + "</h1></p></body></html>";
                // Loading the summary replaces the failing page in this same WebView.
                view.loadData(summary, "text/html", null);
                break;
            default:
                super.onReceivedError(view,errorCode,description,failingUrl);
                break;
        }
    }
}
