// Stand-in for Firebase Messaging's FirebaseMessaging (not served): getToken gives this installation's
// messaging token, made once and kept for the life of the process.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<String> getToken() {
        // Completed at once; Firebase fetches asynchronously.
        return Tasks.forResult(token);
    }
}
