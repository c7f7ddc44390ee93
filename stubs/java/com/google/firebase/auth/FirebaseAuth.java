package com.google.firebase.auth;

/**
 * Stand-in for Firebase Authentication (a sign-in service, not served here): the app only signs
 * out, and with no sign-in service there is no signed-in user to end.
 */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public void signOut() {
    }
}
