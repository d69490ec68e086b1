/*
 * Keeps the adapter's items in one list and pairs each change with the matching RecyclerView
 * notification, so rows animate correctly. Lookup, removal, update and move find items by equals,
 * so the item type decides what counts as the same item. Subclasses supply view holder creation
 * and binding.
 */
package de.belvezo.messenger.util.list;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public abstract class ListAdapter<VH extends RecyclerView.ViewHolder, I> extends RecyclerView.Adapter<VH> {

    private final Context context;

    private final List<I> items = new ArrayList<>();

    public ListAdapter(final Context context) {
        this.context = context;
    }

    public ListAdapter(final Context context, final List<I> items) {
        this(context);
        // The given list's elements are copied into the internal list, so later changes to that
        // list don't reach the adapter.
        this.items.addAll(items);
    }

    public void addAllItems(final List<I> refresh) {
        addAllItems(items.size(), refresh);
    }

    public void addAllItems(final int index, final List<I> refresh) {
        items.addAll(index, refresh);
        // E.g. three items plus a refresh list of two appended: the insertion is reported at index
        // 3 with count 2.
        super.notifyItemRangeInserted(index, refresh.size());
    }

    public void addItem(final int index, final I item) {
        items.add(index, item);
        super.notifyItemInserted(index);
    }

    public void addItem(final I item) {
        items.add(item);
        super.notifyItemInserted(items.size() - 1);
    }

    public void removeItem(final I item) {
        int indexOf = items.indexOf(item);
        // Unknown items are ignored, and no notification is sent.
        if (indexOf < 0) return;
        items.remove(indexOf);
        super.notifyItemRemoved(indexOf);
    }

    public void removeAllItems(final List<I> refresh) {
        for (I item : refresh) {
            removeItem(item);
        }
    }

    public void removeAllItems() {
        items.clear();
        super.notifyDataSetChanged();
    }

    public void updateItem(final I item) {
        final int updatedIndex = updateInternalItem(item);
        if (updatedIndex > -1) {
            super.notifyItemChanged(updatedIndex);
        }
    }

    public void updateAllItems(final List<I> updatedItems) {
        for (final I updatedItem : updatedItems) {
            updateInternalItem(updatedItem);
        }
        // A full refresh is sent, since the changed positions aren't tracked here.
        super.notifyDataSetChanged();
    }

    // Replaces the stored item equal to the given one, keeping its position
    private int updateInternalItem(final I item) {
        // Returns -1 when no stored item equals the argument, which updateItem uses to skip
        // notifying.
        if (!items.contains(item)) return -1;

        final int indexOf = items.indexOf(item);
        items.remove(item);
        items.add(indexOf, item);
        return indexOf;
    }

    public void moveItem(final int index, final I object) {
        final int indexOf = items.indexOf(object);
        items.remove(indexOf);
        items.add(index, object);
        super.notifyItemMoved(indexOf, index);
    }

    public void sort(Comparator<I> comparator) {
        items.sort(comparator);
        notifyDataSetChanged();
    }

    public I getItem(final int position) {
        return items.get(position);
    }

    public int getItemPosition(final I item) {
        return items.indexOf(item);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns the live list; editing it directly sends no notification to the RecyclerView.
     */
    public List<I> getItems() {
        return items;
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public Context getContext() {
        return context;
    }

}
