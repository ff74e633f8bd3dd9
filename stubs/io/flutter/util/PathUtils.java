// Stand-in for the Flutter path helper (served by no registry): the app-private documents folder.
package io.flutter.util;

import android.content.Context;

public final class PathUtils {
    private PathUtils() {
    }

    /** The documents folder's path; getDir makes it when missing. */
    public static String getDataDirectory(Context context) {
        return context.getDir("documents", Context.MODE_PRIVATE).getPath();
    }
}
