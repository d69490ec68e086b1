/*
 * Loads a RecyclerView list page by page: a scroll listener asks for the next page once the last
 * item shows, and each page comes from the Loadable and is appended to the adapter. reload resets
 * the shared paging state and refetches page zero.
 */
package de.belvezo.messenger.mediapicker.pagination

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.belvezo.messenger.mediapicker.adapter.ListAdapter
import java.io.Serializable

class Paginator<T : Serializable, VH : RecyclerView.ViewHolder>(
    private val recyclerView: RecyclerView,
    private val adapter: ListAdapter<T, VH>,
    private val loadable: Loadable<T>
) {

    private var currentPage = 0
    private var isLoading = false
    private var isLastPage = false
    private var loadedPages: MutableSet<Int> = LinkedHashSet()

    init {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
                if (!isLoading && !isLastPage) {
                    // E.g. 10 visible children from position 90 of 100 items gives 100 >= 100 and
                    // loads; position -1 means nothing is laid out yet.
                    if (visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition >= 0) {
                        loadNextPage()
                    }
                }
            }
        })
    }

    companion object {
        const val PAGE_SIZE = 100
    }

    fun reload() {
        currentPage = 0
        isLoading = false
        isLastPage = false
        loadedPages.clear()
        val items: MutableList<T> = adapter.items
        val size = items.size
        items.clear()
        adapter.notifyItemRangeRemoved(0, size)
        loadPage(currentPage)
    }

    fun isLoaded(): Boolean {
        return !loadedPages.isEmpty()
    }

    private fun loadNextPage() {
        currentPage++
        loadPage(currentPage)
    }

    private fun loadPage(page: Int) {
        if (isLoading || loadedPages.contains(page) || isLastPage) return
        isLoading = true
        // The fetch runs on the calling thread and only the adapter update is posted; isLoading
        // stays true until that post runs, which blocks a second load in between.
        val items: List<T> = loadable.load(page, PAGE_SIZE)
        recyclerView.post {
            if (!items.isEmpty()) {
                adapter.addItems(items)
                // Only pages with items are recorded, so isLoaded stays false until one has data;
                // an empty page ends paging instead.
                loadedPages.add(page)
            } else {
                isLastPage = true
            }
            isLoading = false
            loadable.finish()
        }
    }
}
