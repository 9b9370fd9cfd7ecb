// Stand-in for androidx.recyclerview.widget.RecyclerView, written for this project, with only the
// members the app calls. It is a plain grid rather than a recycler: setAdapter creates and binds
// one holder per item, the children are laid out in the layout manager's columns (one column
// unless it is a GridLayoutManager) with every decoration's offsets shrinking the cell, and a
// vertical drag scrolls the content.
package androidx.recyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;

public class RecyclerView extends ViewGroup {
    private final ArrayList<ItemDecoration> decorations = new ArrayList<>();
    private final State state = new State();
    private final int touchSlop;
    private LayoutManager layoutManager;
    private int contentHeight;
    private float lastY;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /**
     * Items appear and change without animation, so the animator is not used.
     */
    public void setItemAnimator(ItemAnimator animator) {
    }

    /**
     * Replaces the children with one bound holder's view per item, in adapter order.
     */
    public void setAdapter(Adapter<?> adapter) {
        removeAllViews();
        if (adapter != null) {
            addItems(adapter);
        }
    }

    private <VH extends ViewHolder> void addItems(Adapter<VH> adapter) {
        for (int position = 0; position < adapter.getItemCount(); position++) {
            VH holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
        }
    }

    /**
     * Children are kept in adapter order, so a child's index is its adapter position; -1 when
     * the view is not a child.
     */
    public int getChildAdapterPosition(View child) {
        return indexOfChild(child);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = MeasureSpec.getSize(widthSpec);
        setMeasuredDimension(width, resolveSize(arrangeChildren(width, false), heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentHeight = arrangeChildren(r - l, true);
        // Clamps the scroll to the new content height.
        scrollTo(getScrollX(), getScrollY());
    }

    /**
     * Measures (place false) or lays out (place true) the children row by row and returns the
     * content height. Column c spans [c, c + 1) / spans of the inner width; the decorations'
     * offsets are taken out of that cell, and a row is as tall as its tallest child plus offsets.
     */
    private int arrangeChildren(int width, boolean place) {
        int spans = layoutManager instanceof GridLayoutManager
                ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        int space = width - getPaddingLeft() - getPaddingRight();
        int top = getPaddingTop();
        int rowHeight = 0;
        Rect insets = new Rect();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int column = i % spans;
            if (column == 0) {
                top += rowHeight;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + space * column / spans;
            int right = getPaddingLeft() + space * (column + 1) / spans;
            getDecorationInsets(child, insets);
            if (place) {
                int childLeft = left + insets.left;
                int childTop = top + insets.top;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            } else {
                int childWidth = Math.max(0, right - left - insets.left - insets.right);
                int height = child.getLayoutParams().height;
                child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                        height >= 0 ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            }
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + insets.top + insets.bottom);
        }
        return top + rowHeight + getPaddingBottom();
    }

    /**
     * The sum of every decoration's offsets for the child.
     */
    private void getDecorationInsets(View child, Rect insets) {
        insets.setEmpty();
        Rect offsets = new Rect();
        for (ItemDecoration decoration : decorations) {
            offsets.setEmpty();
            decoration.getItemOffsets(offsets, child, this, state);
            insets.left += offsets.left;
            insets.top += offsets.top;
            insets.right += offsets.right;
            insets.bottom += offsets.bottom;
        }
    }

    /**
     * Keeps the vertical scroll within the content; there is no horizontal scroll.
     */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    /**
     * Takes the gesture from a child once it moves vertically past the touch slop.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastY = e.getY();
        }
        return e.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(e.getY() - lastY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            scrollBy(0, Math.round(lastY - e.getY()));
        }
        lastY = e.getY();
        return true;
    }

    public abstract static class Adapter<VH extends ViewHolder> {

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class ItemDecoration {

        /**
         * outRect arrives empty; the offsets set in it are taken out of the child's cell.
         */
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
        }
    }

    public static class State {
    }

    public abstract static class LayoutManager {
    }

    public abstract static class ItemAnimator {
    }
}
