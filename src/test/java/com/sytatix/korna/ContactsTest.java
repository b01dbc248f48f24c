/*
 * Robolectric tests of ContactsActivity against the backend that Host starts: the header, the
 * notification permission request and a grid of three columns with one row per entry of
 * stubs/contacts.json, a reload on the registration broadcast, a dismissed dialog and no list when
 * the activity dies mid-fetch, the fetch task's error toasts, the row adapter's binding, and the
 * intent each kind of contact link starts. Each test gets a freshly set up activity from open, so
 * the first fetch is already under way when a test body begins. Fetches finish on other threads,
 * so tests poll with Host.await instead of asserting at once.
 */
package com.sytatix.korna;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

    /**
     * Replaced before every test by open.
     */
    private ContactsActivity activity;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Host.startBackend returns at once when the backend is already running in this JVM, so
        // each test class can call it.
        Host.startBackend();
    }

    @Before
    public void open() {
        // setup runs the activity through create, start and resume, which is when it shows its
        // dialog and starts fetching.
        activity = Robolectric.buildActivity(ContactsActivity.class).setup().get();
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.categories_list);
    }

    /**
     * The subheader is derived from the title, so "Obecný úrad" gets "subheader of Obecný úrad";
     * every contact uses the "phone" icon.
     */
    private static ContactsApplication contact(String title, String link) {
        ContactsApplication contact = new ContactsApplication();
        contact.setContactsHeader(title);
        contact.setContactsSubheader("subheader of " + title);
        contact.setContactsLink(link);
        contact.setContactsIcon("phone");
        return contact;
    }

    @Test
    public void showsEveryContactOfTheBackendInAGridOfThree() throws Exception {
        assertEquals("Korňa", ((TextView) activity.findViewById(R.id.tv_header_name)).getText().toString());
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        // Taken before waiting, while the fetch's progress dialog is still the latest one shown.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // An adapter alone is not enough: rows must also be laid out before findViewByPosition can
        // find them.
        Host.await(() -> list().getAdapter() != null && list().getChildCount() > 0);
        assertFalse(progress.isShowing());

        // The backend answers contacts_json.php from this same file, resolved from the working
        // directory, so titles must match it in order, entry i to row i.
        JSONArray data = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/contacts.json")), UTF_8));
        assertEquals(3, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(data.length(), list().getAdapter().getItemCount());
        for (int i = 0; i < data.length(); i++) {
            View row = list().getLayoutManager().findViewByPosition(i);
            TextView title = row.findViewById(R.id.contactsheaderTxt);
            assertEquals(data.getJSONObject(i).getString("title"), title.getText().toString());
            ImageView icon = row.findViewById(R.id.contactsIcon);
            // Icons load on their own after the rows appear, so each one is awaited rather than
            // checked at once.
            Host.await(() -> icon.getDrawable() != null);
        }
    }

    @Test
    public void theRegistrationBroadcastReloadsTheListOnScreen() throws Exception {
        Host.await(() -> list().getAdapter() != null);
        // Kept to tell a reload by identity, since the item count stays the same.
        RecyclerView.Adapter<?> first = list().getAdapter();

        activity.sendBroadcast(new Intent(ApplicationConstants.REGISTRATION_ID));

        // A reload counts only once a different adapter instance is in place.
        Host.await(() -> list().getAdapter() != null && list().getAdapter() != first);
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(first.getItemCount(), list().getAdapter().getItemCount());
    }

    @Test
    public void leavingDuringTheFetchDismissesTheDialogAndDropsTheAnswer() throws Exception {
        List<Runnable> fetches = new ArrayList<>();
        // Background tasks are collected instead of run, so the fetch is still pending when the
        // activity is destroyed.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        controller.destroy();
        assertFalse(progress.isShowing());

        // The held fetch runs only now and its result is delivered on the main looper; the
        // destroyed activity must still have no adapter.
        fetches.forEach(Runnable::run);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((RecyclerView) controller.get().findViewById(R.id.categories_list)).getAdapter());
    }

    @Test
    public void failuresToastTheTaskMessage() {
        ContactsFetchDataTask task = new ContactsFetchDataTask(activity);
        // A body that is not the expected JSON gives "Bad response".
        task.onPostExecute("<html>Service unavailable</html>");
        assertEquals("Bad response", ShadowToast.getTextOfLatestToast());

        // A request to localhost port 9, where nothing is expected to listen, fails in
        // doInBackground, and that result gives "No internet connection!".
        task.onPostExecute(task.doInBackground("http://localhost:9/contacts_json.php"));
        assertEquals("No internet connection!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theListRowAdapterBindsARow() {
        ContactsApplicationAdapter adapter = new ContactsApplicationAdapter(activity,
                Collections.singletonList(contact("Obecný úrad", "tel:+421000000000")));

        // A null convertView makes the adapter inflate a new row; the FrameLayout only serves as
        // its parent.
        View row = adapter.getView(0, null, new FrameLayout(activity));

        assertEquals("Obecný úrad", ((TextView) row.findViewById(R.id.contactsheaderTxt)).getText().toString());
        assertEquals("subheader of Obecný úrad", ((TextView) row.findViewById(R.id.contactssubheaderTxt)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.contactslinkTxt).getVisibility());
    }

    @Test
    public void aContactOpensItsLinkByKind() throws Exception {
        // Columns are the link, the expected action, the expected activity class and the expected
        // "url" extra. Web links open in WebViewPageFileup: the php page as it is, while the pdf
        // and docx links are wrapped in a document viewer URL, the pdf's "&" becoming "%26" so it
        // stays inside the url parameter. mailto, tel and market links start SENDTO, DIAL and VIEW
        // with the link as data.
        String[][] cases = {
                {"https://www.backend.example/oznamy.php", null, WebViewPageFileup.class.getName(),
                        "https://www.backend.example/oznamy.php"},
                {"https://www.backend.example/get.php?file=7&type=pdf", null, WebViewPageFileup.class.getName(),
                        "https://docs.google.com/gview?embedded=true&url=https://www.backend.example/get.php?file=7%26type=pdf"},
                {"http://www.backend.example/zapisnica.docx", null, WebViewPageFileup.class.getName(),
                        "https://docs.google.com/gview?embedded=true&url=http://www.backend.example/zapisnica.docx"},
                {"mailto:obec@backend.example", Intent.ACTION_SENDTO, null, null},
                {"tel:+421000000000", Intent.ACTION_DIAL, null, null},
                {"market://details?id=com.sytatix.korna", Intent.ACTION_VIEW, null, null},
        };
        List<ContactsApplication> contacts = new ArrayList<>();
        for (String[] c : cases) {
            // The link also serves as the title, so a failed assertion names its case.
            contacts.add(contact(c[0], c[0]));
        }
        // The first fetch is awaited before onFetchComplete hands in this list, so the six rows
        // below are the ones on screen.
        Host.await(() -> list().getAdapter() != null);
        activity.onFetchComplete(contacts);
        // All six rows must be laid out before they can be clicked by position.
        Host.await(() -> list().getChildCount() == cases.length);

        for (int i = 0; i < cases.length; i++) {
            list().getLayoutManager().findViewByPosition(i).performClick();
            // getNextStartedActivity takes each started intent off the queue, so every click is
            // checked against its own start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertNotNull(cases[i][0], started);
            if (cases[i][2] != null) {
                assertEquals(cases[i][2], started.getComponent().getClassName());
                assertEquals(cases[i][3], started.getStringExtra("url"));
            } else {
                assertEquals(cases[i][1], started.getAction());
                assertEquals(cases[i][0], started.getDataString());
            }
        }
    }
}
