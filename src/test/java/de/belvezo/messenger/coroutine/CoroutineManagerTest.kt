package de.belvezo.messenger.coroutine

import kotlinx.coroutines.runBlocking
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
        repeat(300) { CoroutineManager.launchAndWait(quick) }
        assertEquals(300, quick.runs)
    }
}
