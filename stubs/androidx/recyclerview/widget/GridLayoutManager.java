// Stand-in for androidx.recyclerview.widget.GridLayoutManager, written for this project, with only
// the members the app calls: the column count that RecyclerView lays its children out in.
package androidx.recyclerview.widget;

import android.content.Context;

public class GridLayoutManager extends RecyclerView.LayoutManager {
    private final int spanCount;

    public GridLayoutManager(Context context, int spanCount) {
        this.spanCount = spanCount;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
