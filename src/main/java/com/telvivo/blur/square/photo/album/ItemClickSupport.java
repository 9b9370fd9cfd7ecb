/*
 * Turns taps on a RecyclerView's rows into callbacks that carry the tapped row's adapter position.
 * attachTo builds the helper, which puts one shared click listener on the current children and,
 * through a hierarchy listener, on every child added later. setOnItemClickListener supplies the
 * receiver; until it is called, taps are dropped.
 */
package com.telvivo.blur.square.photo.album;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on a RecyclerView's children with their adapter position. Children present at
 * attach time and children added later both get the click listener.
 */
public class ItemClickSupport {
    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onItemClickListener != null) {
                // getChildAdapterPosition can return RecyclerView.NO_POSITION (-1) when the tapped
                // view is no longer bound to an item, and the receiver gets that value as it is.
                onItemClickListener.onItemClicked(recyclerView,
                        recyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        }
        // A ViewGroup holds only one hierarchy listener, so this replaces any listener that was
        // set before.
        recyclerView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                child.setOnClickListener(onClickListener);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
            }
        });
    }

    public static ItemClickSupport attachTo(RecyclerView recyclerView) {
        return new ItemClickSupport(recyclerView);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
