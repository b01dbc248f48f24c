// Stand-in for Firebase Messaging's RemoteMessage (not served): the message that the messaging host
// builds from a push's data and hands to FirebaseMessagingService.onMessageReceived.
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    /**
     * Returns the given map as is, even null, unlike Firebase, whose getData never returns null.
     */
    public Map<String, String> getData() {
        return data;
    }
}
