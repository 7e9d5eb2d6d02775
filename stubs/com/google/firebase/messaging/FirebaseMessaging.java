/* Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging), not the real SDK: only the members this app calls. */
package com.google.firebase.messaging;

public final class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    /**
     * Empty here, unlike the SDK's topic subscription.
     */
    public void subscribeToTopic(String topic) {
    }

    public void unsubscribeFromTopic(String topic) {
    }
}
