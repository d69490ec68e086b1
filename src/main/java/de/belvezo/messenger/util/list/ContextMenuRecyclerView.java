/*
 * A RecyclerView that always uses a vertical LinearLayoutManager and hands a
 * RecyclerContextMenuInfo carrying the adapter position and item id to context menu handlers. A
 * long press reaches showContextMenuForChild, and openContextMenu opens the menu for a position
 * from code. Both store the info that getContextMenuInfo later returns.
 */
package de.belvezo.messenger.util.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ContextMenuRecyclerView extends RecyclerView {

    private ContextMenu.ContextMenuInfo mContextMenuInfo;

    public ContextMenuRecyclerView(final Context context) {
        super(context);
        init(context);
    }

    public ContextMenuRecyclerView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ContextMenuRecyclerView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Called from every constructor, so every instance starts with this vertical, non-reversed
     * layout.
     */
    public void init(final Context context){
        this.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }

    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        return mContextMenuInfo;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * For a negative position or a missing adapter the menu still opens, with whatever info was
     * stored last.
     */
    public void openContextMenu(final int position) {
        if (position >= 0 && getAdapter() != null) {
            mContextMenuInfo = createContextMenuInfo(position, getAdapter().getItemId(position));
        }
        showContextMenu();
    }

    @Override
    public boolean showContextMenuForChild(final View originalView) {
        final int longPressPosition = getChildAdapterPosition(originalView);

        // A view not bound to an adapter position (-1) produces no menu and returns false.
        if (longPressPosition >= 0) {
            if (getAdapter() == null) {
                return false;
            }
            final long longPressId = getAdapter().getItemId(longPressPosition);
            mContextMenuInfo = new RecyclerContextMenuInfo(longPressPosition, longPressId);
            return super.showContextMenuForChild(originalView);
        }
        return false;
    }

    ContextMenu.ContextMenuInfo createContextMenuInfo(final int position, final long id) {
        return new RecyclerContextMenuInfo(position, id);
    }

    /**
     * Public mutable fields, read by menu handlers after casting the info.
     */
    public static class RecyclerContextMenuInfo implements ContextMenu.ContextMenuInfo {
        public RecyclerContextMenuInfo(final int position, final long id) {
            this.position = position;
            this.id = id;
        }

        public int position;

        public long id;
    }
}
