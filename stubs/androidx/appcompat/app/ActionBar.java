// Stand-in for androidx.appcompat.app.ActionBar, written for this project, with only the members
// the app calls (under their short names). Each forwards to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    /**
     * setDisplayOptions.
     */
    public void a(int options) {
        actionBar.setDisplayOptions(options);
    }

    /**
     * setDisplayHomeAsUpEnabled.
     */
    public void d(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    /**
     * setHomeAsUpIndicator with a drawable resource id.
     */
    public void b(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }
}
