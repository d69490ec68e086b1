package de.belvezo.messenger.coroutine

import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * A coroutine's id is tracked only while it runs, so one that ends at once can be launched again.
 */
class CoroutineManagerTest {

    private class Quick : Coroutine {
        var runs = 0

        override suspend fun run() {
            runs++
        }
    }

    @Test
    fun aCoroutineThatEndedAtOnceRunsAgainOnTheNextLaunch() = runBlocking {
        val quick = Quick()
        repeat(300) {
            CoroutineManager.launchAndWait(quick)
            // A job counts as ended just before its completion handler untracks the id.
            withTimeout(5000) { while (CoroutineManager.isRunning(quick.id)) yield() }
        }
        assertEquals(300, quick.runs)
    }
}
