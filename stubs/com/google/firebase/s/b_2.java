// Stand-in for Firebase Dynamic Links (its servers can't be had here): the entry point that gives
// link builders.
package com.google.firebase.s;

public class b_2 {
    private static final b_2 instance = new b_2();

    public static b_2 b() {
        return instance;
    }

    /** A new link builder. */
    public a.c_2 a() {
        return new a.c_2();
    }
}
