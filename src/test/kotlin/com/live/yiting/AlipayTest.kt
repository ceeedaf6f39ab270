/*
 * Exercises the alipay plugin channel against the real SDK. pay is expected to send its result
 * status back as a call from the app, leaving the Dart reply unanswered. login is expected to
 * finish on threads of its own with no uncaught error, no answer and no call back.
 */
package com.live.yiting

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Alipay can't be had here: the real SDK, with no Alipay app and no network, answers with a failure status. */
@RunWith(RobolectricTestRunner::class)
class AlipayTest {

    private val channel = "com.live.yiting.plugin/alipay/method"

    @Before
    fun passTheSdksCallInterval() {
        // Moves the shadow system clock five seconds on before each test, so each test's first
        // call comes at least that long after any earlier one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
    }

    @Test
    fun payHandsOnTheResultStatusOfAnUnpaidOrder() {
        val dart = Dart()
        val reply = dart.send(channel, "pay", mapOf("orderInfo" to "app_id=1&biz_content=x"))!!
        // The status comes back as a call on "channel pay", not through the reply.
        assertTrue(dart.waitFor(30) { dart.callsOf("$channel pay").isNotEmpty() })
        val status = dart.callsOf("$channel pay").single()
        assertTrue(status is String)
        // Any string other than "9000" is accepted here.
        assertNotEquals("9000", status)
        assertFalse(reply.answered)
    }

    @Test
    fun loginRunsOffTheUiThreadAndAnswersNothing() {
        val dart = Dart()
        val errors = ArrayList<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        // Uncaught errors from the login threads are collected here instead of going to the usual
        // handler, which is put back in finally.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> errors.add(error) }
        val reply = try {
            // Comparing live threads before and after the send gives the threads that login
            // started; the wait lasts until all of them have ended.
            val before = Thread.getAllStackTraces().keys
            val reply = dart.send(channel, "login")!!
            val started = Thread.getAllStackTraces().keys - before
            assertTrue(dart.waitFor(30) { started.none { it.isAlive } })
            reply
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
        assertEquals(emptyList<Throwable>(), errors)
        assertFalse(reply.answered)
        // No call back of any kind was made.
        assertTrue(dart.calls.isEmpty())
    }
}
