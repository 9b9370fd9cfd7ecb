// Stand-in for the support library's application base class, written for this app from its
// callers: a plain Application.
package support.app;

import android.app.Application;

public class BaseApplication extends Application {
}
