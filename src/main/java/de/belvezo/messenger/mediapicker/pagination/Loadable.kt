package de.belvezo.messenger.mediapicker.pagination

interface Loadable<T> {
    fun load(page: Int, size: Int): List<T>

    /**
     * Paginator calls this on the UI thread after every page result is applied, including an empty
     * one.
     */
    fun finish() {
        // do nothing by default
    }
}
