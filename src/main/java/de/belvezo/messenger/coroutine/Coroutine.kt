package de.belvezo.messenger.coroutine

import timber.log.Timber

/**
 * A unit of work launched and tracked by CoroutineManager under its id.
 */
interface Coroutine {
    /**
     * Defaults to the class name, so CoroutineManager runs one instance per class at a time.
     */
    val id: String
        get() = javaClass.simpleName

    suspend fun run()
    fun onCanceled() {
        Timber.tag(TAG).w("Coroutine %s was canceled", id)
    }

    companion object {
        private const val TAG = "Coroutine"
    }
}
