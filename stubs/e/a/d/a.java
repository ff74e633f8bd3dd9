// Stand-in for the Flutter path helper (served by no registry): the app-private documents folder.
package e.a.d;

import android.content.Context;

public final class a {
    private a() {
    }

    /** The documents folder's path; getDir makes it when missing. */
    public static String c(Context context) {
        return context.getDir("documents", Context.MODE_PRIVATE).getPath();
    }
}
