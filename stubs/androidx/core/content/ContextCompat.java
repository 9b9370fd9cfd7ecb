// Stand-in for androidx.core.content.ContextCompat, written for this project, with only the member
// the app calls.
package androidx.core.content;

import android.content.Context;

public class ContextCompat {

    public static int getColor(Context context, int id) {
        return context.getColor(id);
    }
}
