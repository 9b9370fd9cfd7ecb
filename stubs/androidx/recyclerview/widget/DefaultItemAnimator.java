// Stand-in for androidx.recyclerview.widget.DefaultItemAnimator, written for this project: a no-op
// animator (the RecyclerView stand-in shows items without animation).
package androidx.recyclerview.widget;

public class DefaultItemAnimator extends RecyclerView.ItemAnimator {
}
