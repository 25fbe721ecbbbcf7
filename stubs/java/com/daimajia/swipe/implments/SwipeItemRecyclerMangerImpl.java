// Stand-in for AndroidSwipeLayout (com.daimajia.swipe.implments.SwipeItemRecyclerMangerImpl), written from the app's callers.
package com.daimajia.swipe.implments;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps at most one row of a {@link RecyclerSwipeAdapter} open, by adapter position, and gives a
 * recycled row the state of the position it is bound to.
 */
public class SwipeItemRecyclerMangerImpl {
    private static final int NONE = -1;

    private final RecyclerSwipeAdapter<?> adapter;
    private final Set<SwipeLayout> shownLayouts = new HashSet<SwipeLayout>();
    private int openPosition = NONE;

    public SwipeItemRecyclerMangerImpl(RecyclerSwipeAdapter<?> adapter) {
        this.adapter = adapter;
    }

    /** Finds the row's SwipeLayout, ties it to {@code position} and opens or closes it to match. */
    public void bindView(View itemView, int position) {
        int id = adapter.getSwipeLayoutResourceId(position);
        View found = itemView.getId() == id ? itemView : itemView.findViewById(id);
        if (!(found instanceof SwipeLayout)) {
            return;
        }
        SwipeLayout layout = (SwipeLayout) found;
        Binding binding = (Binding) layout.getTag(id);
        if (binding == null) {
            binding = new Binding();
            layout.setTag(id, binding);
            layout.setOnSwipeListener(binding);
            shownLayouts.add(layout);
        }
        binding.position = position;
        if (position == openPosition) {
            layout.open();
        } else {
            layout.close();
        }
    }

    public void closeAllItems() {
        openPosition = NONE;
        for (SwipeLayout layout : shownLayouts) {
            layout.close();
        }
    }

    public boolean isOpen(int position) {
        return openPosition == position;
    }

    private class Binding implements SwipeLayout.OnSwipeListener {
        int position;

        @Override
        public void onOpen(SwipeLayout layout) {
            openPosition = position;
            for (SwipeLayout other : shownLayouts) {
                if (other != layout) {
                    other.close();
                }
            }
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openPosition == position) {
                openPosition = NONE;
            }
        }
    }
}
