// Stand-in for androidx.fragment.app.Fragment, written for this project: the platform Fragment
// under the androidx name, so subclasses use the platform Fragment API.
package androidx.fragment.app;

public class Fragment extends android.app.Fragment {
}
