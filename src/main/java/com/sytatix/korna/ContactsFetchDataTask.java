/*
 * Downloads the contacts JSON by HTTP GET in the background and hands the parsed list to a
 * ContactsFetchDataListener on the main thread. doInBackground returns the body text, or null
 * after storing an error text in msg. onPostExecute treats null as failure and otherwise parses a
 * JSON array of objects into ContactsApplication entries. If the listener is null, results are
 * dropped.
 */
package com.sytatix.korna;

import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsFetchDataTask extends AsyncTask<String, Void, String> {

    // error message passed to the listener on failure
    private String msg;

    private final ContactsFetchDataListener listener;

    public ContactsFetchDataTask(ContactsFetchDataListener listener) {
        this.listener = listener;
    }

    /**
     * Lines are joined with '\n', so a trailing newline is added and CR/LF endings become LF. The
     * stream is closed in finally whether or not reading fails.
     */
    public String streamToString(InputStream stream) throws IOException {
        BufferedReader rd = new BufferedReader(new InputStreamReader(stream));
        String line;
        StringBuilder result = new StringBuilder();
        try {
            while ((line = rd.readLine()) != null) {
                result.append(line).append('\n');
            }
        } catch (IOException e) {
            throw e;
        } finally{
            try {
                stream.close();
            } catch (IOException e2) {
                throw e2;
            }
        }
        return result.toString();
    }

    @Override
    protected String doInBackground(String... params) {
        // Only params[0] is fetched; further URLs are ignored.
        if(params == null)
            return null;
        String url = params[0];
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            HttpEntity httpEntity = httpResponse.getEntity();
            // The status code is not inspected, so any body, including one sent with an error
            // status, goes on to parsing.
            if(httpEntity == null) {
                msg = "No response from server";
                return null;
            }
            else {
                return streamToString(httpEntity.getContent());
            }
        } catch (IOException ex) {
            // Any IOException, including a failed read of the body, is reported with this message.
            msg = "No internet connection!";
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        if(response == null) {
            if(listener != null)
                listener.onFetchFailure(msg);
            return;
        }
        try {
            JSONArray posts = new JSONArray(response);
            List<ContactsApplication> data = new ArrayList<>();
            for (int i = 0; i < posts.length(); i++) {
                JSONObject post = posts.getJSONObject(i);

                ContactsApplication contact = new ContactsApplication();

                // getString throws when a key is missing, so one entry without title, message,
                // link or icon fails the whole list as "Bad response".
                contact.setContactsHeader(post.getString("title"));
                contact.setContactsSubheader(post.getString("message"));
                contact.setContactsLink(post.getString("link"));
                contact.setContactsIcon(post.getString("icon"));

                data.add(contact); //adds row in the object to the array

            }
            if(listener != null)
                listener.onFetchComplete(data);
        }catch (JSONException ex) {
            msg = "Bad response";
            if(listener != null)
                listener.onFetchFailure("Bad response");
        }
    }
}
