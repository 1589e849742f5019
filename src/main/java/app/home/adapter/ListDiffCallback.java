/*
 * Gives DiffUtil the sizes and rows of two lists and uses equals for both identity and content. A
 * row whose compared fields changed is therefore treated as a removal plus an insertion, never as
 * an in-place update.
 */
package app.home.adapter;

import androidx.recyclerview.widget.DiffUtil;

import java.util.List;

/**
 * Diff of two row lists, the new one first; rows are the same when they are equal.
 */
public class ListDiffCallback<T> extends DiffUtil.Callback {
    public final List<T> newList;
    public final List<T> oldList;

    public ListDiffCallback(List<T> newList, List<T> oldList) {
        this.newList = newList;
        this.oldList = oldList;
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public boolean areItemsTheSame(int oldPosition, int newPosition) {
        // Neither list may hold null at a compared position, because equals is called on the old
        // row.
        return oldList.get(oldPosition).equals(newList.get(newPosition));
    }

    @Override
    public boolean areContentsTheSame(int oldPosition, int newPosition) {
        return areItemsTheSame(oldPosition, newPosition);
    }
}
