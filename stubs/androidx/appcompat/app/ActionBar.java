// Stand-in for androidx.appcompat.app.ActionBar, written for this project, with only the members
// the app calls. Each forwards to the platform action bar.
package androidx.appcompat.app;

public class ActionBar {
    public static final int DISPLAY_SHOW_CUSTOM = 0x10;

    private final android.app.ActionBar actionBar;

    public ActionBar(android.app.ActionBar actionBar) {
        this.actionBar = actionBar;
    }

    public void setDisplayOptions(int options) {
        actionBar.setDisplayOptions(options);
    }

    public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    public void setHomeAsUpIndicator(int resId) {
        actionBar.setHomeAsUpIndicator(resId);
    }
}
