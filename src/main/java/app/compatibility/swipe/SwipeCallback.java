/*
 * Passes zero drag flags and both horizontal swipe flags to SimpleCallback, and onMove always
 * answers false, so an ItemTouchHelper built on it only ever reports swipes.
 */
package app.compatibility.swipe;

import android.content.Context;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Item touch callback for left and right swipes on a list; subclasses say what a swipe does in
 * onSwiped. Rows can't be dragged.
 */
public abstract class SwipeCallback extends ItemTouchHelper.SimpleCallback {

    public SwipeCallback(Context context) {
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }
}
