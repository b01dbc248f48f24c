/*
 * Tests WebViewPageFileup through Robolectric's ShadowWebView. It checks that the url extra is
 * loaded with JavaScript on, that the client shows the support error text when a load fails, and
 * that a picked file, and then a cancel, go back to the page's chooser callback. It also checks
 * that back walks the page history and then either returns to MainActivity or just finishes,
 * depending on isFromNotification.
 */
package com.sytatix.korna;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewPageFileupTest {

    private static final String URL = "https://www.backend.example/formular.php";

    /**
     * Sets both extras the activity reads in onCreate.
     */
    private WebViewPageFileup open(boolean fromNotification) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewPageFileup.class)
                .putExtra("url", URL).putExtra("isFromNotification", fromNotification);
        return Robolectric.buildActivity(WebViewPageFileup.class, intent).setup().get();
    }

    @Test
    public void showsThePageAndHandsAPickedFileBackToIt() {
        WebViewPageFileup activity = open(false);
        WebView web = activity.findViewById(R.id.webview);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(URL, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadow.getWebViewClient();
        // On a host lookup error the client is expected to load its own content holding the
        // support_error text.
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "unknown host", URL);
        assertTrue(shadow.getLastLoadData().data.contains(activity.getString(R.string.support_error)));

        List<Uri[]> handed = new ArrayList<>();
        Uri file = Uri.parse("content://downloads/ziadost.pdf");
        // handed::add records every answer in order; the null params do not matter because the
        // activity does not read them.
        shadow.getWebChromeClient().onShowFileChooser(web, handed::add, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        // receiveResult delivers the result to onActivityResult with the request code of the
        // picker that was started.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, handed.get(0));

        shadow.getWebChromeClient().onShowFileChooser(web, handed::add, null);
        // A cancel with no data must hand the page null, stored as the second entry.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertNull(handed.get(1));
    }

    @Test
    public void backWalksThePageHistoryThenLeavesOrReturnsToTheApp() {
        WebViewPageFileup fromNotification = open(true);
        ShadowWebView shadow = shadowOf((WebView) fromNotification.findViewById(R.id.webview));
        // Fakes a page history so back calls goBack instead of leaving.
        shadow.setCanGoBack(true);
        fromNotification.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        // Stepping back in the page must not end the activity.
        assertFalse(fromNotification.isFinishing());

        shadow.setCanGoBack(false);
        fromNotification.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(fromNotification).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromNotification.isFinishing());

        WebViewPageFileup fromContacts = open(false);
        // No history is set here, and without the notification flag back falls to the default and
        // finishes without starting anything.
        fromContacts.onBackPressed();
        assertNull(shadowOf(fromContacts).getNextStartedActivity());
        assertTrue(fromContacts.isFinishing());
    }
}
