// Stand-in for androidx.appcompat.app.AppCompatActivity, written for this project, with only the
// members the app calls. It is a plain platform Activity: the support fragment manager wraps the
// platform one and the support action bar is the platform action bar set from the toolbar.
package androidx.appcompat.app;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

public class AppCompatActivity extends Activity {

    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }

    /**
     * The window must have no action bar of its own (the activities request FEATURE_NO_TITLE
     * first). The platform then routes the toolbar's navigation tap to onOptionsItemSelected with
     * android.R.id.home.
     */
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /**
     * The support action bar, or null when the activity has none.
     */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar actionBar = getActionBar();
        return actionBar == null ? null : new ActionBar(actionBar);
    }
}
