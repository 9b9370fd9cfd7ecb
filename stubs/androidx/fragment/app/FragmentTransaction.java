// Stand-in for androidx.fragment.app.FragmentTransaction, written for this project, with only the
// members the app calls (under their short names). It wraps a platform FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /**
     * add.
     */
    public FragmentTransaction a(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    /**
     * show.
     */
    public FragmentTransaction a(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /**
     * commit: the transaction runs on the main thread's next turn.
     */
    public int a() {
        return transaction.commit();
    }
}
