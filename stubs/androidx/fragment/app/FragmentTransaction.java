// Stand-in for androidx.fragment.app.FragmentTransaction, written for this project, with only the
// members the app calls. It wraps a platform FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    public FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    /**
     * The transaction runs on the main thread's next turn.
     */
    public int commit() {
        return transaction.commit();
    }
}
