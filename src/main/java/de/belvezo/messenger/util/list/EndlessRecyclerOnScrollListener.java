/*
 * Calls onLoadMore with an increasing page number when a vertical list scrolls near its end, then
 * waits until the item count grows before allowing another request.
 */
package de.belvezo.messenger.util.list;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    public static String TAG = EndlessRecyclerOnScrollListener.class.getSimpleName();

    private int previousTotal = 0;
    /**
     * Starts true, so nothing loads until the first scroll sees a count above previousTotal (0).
     */
    private boolean loading = true;
    private boolean disable = false;

    private final LinearLayoutManager mLinearLayoutManager;

    private int current_page;

    int firstVisibleItem, visibleItemCount, totalItemCount;

    public EndlessRecyclerOnScrollListener(final LinearLayoutManager linearLayoutManager, int startPage) {
        this.mLinearLayoutManager = linearLayoutManager;
        this.current_page = startPage;
    }

    @Override
    public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);

        if (disable)
            return;

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Load the next page once the end is within 5 items
        if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5)) {
            // E.g. total 50, visible 10, first 35: 40 <= 40, so page startPage+1 is requested, and
            // loading stays true until more than 50 items exist.
            current_page++;
            onLoadMore(current_page);
            loading = true;
        }
    }

    /**
     * While disabled, scroll events are ignored entirely, including the count tracking.
     */
    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public abstract void onLoadMore(int current_page);

}
