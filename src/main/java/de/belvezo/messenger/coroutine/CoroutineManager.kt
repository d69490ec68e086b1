package de.belvezo.messenger.coroutine

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.ConcurrentHashMap

object CoroutineManager {
    // Written from the main thread and from the jobs that end on IO threads.
    private val coroutines: MutableMap<String, Pair<Coroutine, Job?>> = ConcurrentHashMap()

    fun launch(coroutine: Coroutine) {
        launchJob(coroutine)
    }

    suspend fun launchAndWait(coroutine: Coroutine) {
        launchJob(coroutine)?.join()
    }

    fun launch(run: () -> Unit) {
        createCoroutineScope().launch {
            run()
        }
    }

    fun launchSuspend(run: suspend () -> Unit): Job {
        return createCoroutineScope().launch {
            run()
        }
    }

    /**
     * Returns null without launching while a coroutine with the same id is tracked; launchAndWait
     * then returns at once.
     */
    private fun launchJob(coroutine: Coroutine): Job? {
        if (isRunning(coroutine.id)) {
            return null
        }
        // Started only once tracked: a job that ended before the put left its id tracked for good.
        val job = createCoroutineScope().launch(start = CoroutineStart.LAZY) {
            coroutine.run()
        }
        val entry: Pair<Coroutine, Job?> = Pair(coroutine, job)
        coroutines[coroutine.id] = entry
        // Untracks the id once the job ends, whether it completed, failed or was cancelled,
        // unless a newer job with the same id has taken its place.
        job.invokeOnCompletion {
            coroutines.remove(coroutine.id, entry)
        }
        job.start()
        return job
    }

    private fun createCoroutineScope(): CoroutineScope {
        // Each launch gets a fresh scope on the IO dispatcher. Jobs from launch(run) and
        // launchSuspend are never tracked and cancelAll does not reach them.
        return CoroutineScope(SupervisorJob() + Dispatchers.IO)
    }

    fun isRunning(coroutineId: String): Boolean {
        return coroutines.containsKey(coroutineId)
    }

    fun cancelAll() {
        // Copies the keys first because cancel removes entries while iterating.
        for (coroutineId in coroutines.keys.toList()) {
            cancel(coroutineId)
        }
    }

    fun <T> cancelAll(type: Class<T>) {
        val selectedCoroutines: MutableMap<String, Pair<Coroutine, Job?>> = LinkedHashMap()
        for ((key, value) in coroutines) {
            // Exact class match; subclasses of the given type are not cancelled.
            if (value.first.javaClass == type) {
                selectedCoroutines[key] = value
            }
        }
        for ((key) in selectedCoroutines) {
            cancel(key)
        }
    }

    fun cancel(coroutine: Coroutine?) {
        coroutine?.let { cancel(it.id) }
    }

    fun cancel(id: String) {
        val coroutine = coroutines[id]?.first
        coroutines[id]?.second?.cancel()
        coroutines.remove(id)
        coroutine?.let {
            // onCanceled always runs on the main thread, posted after the entry is removed.
            Handler(Looper.getMainLooper()).post { it.onCanceled() }
        }
    }
}
