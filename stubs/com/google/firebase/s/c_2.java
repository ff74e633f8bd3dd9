// Stand-in for a Firebase Dynamic Links short link (its servers can't be had here): the link and
// the warnings that came with it.
package com.google.firebase.s;

import android.net.Uri;

import java.util.List;

public class c_2 {
    private final Uri shortLink;
    private final List<a> warnings;

    c_2(Uri shortLink, List<a> warnings) {
        this.shortLink = shortLink;
        this.warnings = warnings;
    }

    public Uri g0() {
        return shortLink;
    }

    public List<a> b0() {
        return warnings;
    }

    /** A warning. */
    public static class a {
        private final String message;

        a(String message) {
            this.message = message;
        }

        public String D() {
            return message;
        }
    }
}
