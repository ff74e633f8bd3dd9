// Stand-in for a Firebase Dynamic Links short link (its servers can't be had here): the link and
// the warnings that came with it.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import java.util.List;

public class ShortDynamicLink {
    /** The kinds of path for a short link. */
    public @interface Suffix {
        int SHORT = 2;
    }

    private final Uri shortLink;
    private final List<Warning> warnings;

    ShortDynamicLink(Uri shortLink, List<Warning> warnings) {
        this.shortLink = shortLink;
        this.warnings = warnings;
    }

    public Uri getShortLink() {
        return shortLink;
    }

    public List<Warning> getWarnings() {
        return warnings;
    }

    /** A warning. */
    public static class Warning {
        private final String message;

        Warning(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
