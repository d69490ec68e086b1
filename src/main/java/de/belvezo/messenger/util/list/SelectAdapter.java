/*
 * Adds a selection list on top of ListAdapter, matched by equals and kept separate from the items
 * list.
 */
package de.belvezo.messenger.util.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class SelectAdapter<VH extends RecyclerView.ViewHolder, I> extends ListAdapter<VH, I> {

    private final List<I> selectedItems = new ArrayList<>();

    public SelectAdapter(final Context context) {
        super(context);
    }

    public boolean isSelected(final I item) {
        return selectedItems.contains(item);
    }

    /**
     * Sends no notification; the caller refreshes the affected row.
     */
    public void toggleSelection(final I item) {
        boolean selected = isSelected(item);

        if (selected) {
            selectedItems.remove(item);
        } else {
            selectedItems.add(item);
        }
    }

    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Each selected item is removed, and its row, looked up by its current position, is redrawn so
     * the selected look goes away.
     */
    public void clearSelection() {
       for (Iterator<I> iterator = selectedItems.iterator(); iterator.hasNext();) {
           final I next = iterator.next();
            iterator.remove();
           final int index = getItemPosition(next);
           notifyItemChanged(index);
        }
    }

    /**
     * The live selection list, not a copy.
     */
    public List<I> getSelectedItems() {
        return selectedItems;
    }

}
