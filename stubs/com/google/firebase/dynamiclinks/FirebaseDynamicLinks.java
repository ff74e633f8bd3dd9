// Stand-in for Firebase Dynamic Links (its servers can't be had here): the entry point that gives
// link builders.
package com.google.firebase.dynamiclinks;

public class FirebaseDynamicLinks {
    private static final FirebaseDynamicLinks instance = new FirebaseDynamicLinks();

    public static FirebaseDynamicLinks getInstance() {
        return instance;
    }

    /** A new link builder. */
    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
