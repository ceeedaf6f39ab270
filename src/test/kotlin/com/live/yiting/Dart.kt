package com.live.yiting

import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import java.util.Collections

/**
 * Plays the Dart side through the Flutter stand-in: starts MainActivity, sends method calls, and keeps
 * their replies, the calls that the app makes back and the events it sends.
 */
class Dart {

    val activity: MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /** Every call back from the app, as "channel method" to its arguments, in order. */
    val calls: MutableList<Pair<String, Any?>> = Collections.synchronizedList(ArrayList())

    init {
        activity.messenger.dart = { channel, method, arguments -> calls.add("$channel $method" to arguments) }
    }

    class Reply : MethodChannel.Result {
        @Volatile var answered = false
        @Volatile var value: Any? = null
        @Volatile var notImplemented = false
        @Volatile var error: String? = null

        /** Answered with success. */
        val succeeded get() = answered && !notImplemented && error == null

        override fun success(result: Any?) {
            value = result
            answered = true
        }

        override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) {
            error = "$errorCode: $errorMessage"
            answered = true
        }

        override fun notImplemented() {
            notImplemented = true
            answered = true
        }
    }

    /** Sends a call from Dart; null when the channel has no handler. */
    fun send(channel: String, method: String, arguments: Any? = null): Reply? =
        Reply().takeIf { activity.messenger.send(channel, method, arguments, it) }

    /** Listens on an event channel and returns the events that come. */
    fun listen(channel: String): MutableList<Any?> {
        val events = Collections.synchronizedList(ArrayList<Any?>())
        activity.messenger.listen(channel, object : EventChannel.EventSink {
            override fun success(event: Any?) {
                events.add(event)
            }
        })
        return events
    }

    fun view(type: String, id: Int): PlatformView? = activity.platformViewRegistry.create(type, id)

    /** The arguments of the calls back named "channel method". */
    fun callsOf(name: String): List<Any?> = synchronized(calls) { calls.filter { it.first == name }.map { it.second } }

    /** Runs the main looper until [done] holds, or [seconds] pass. */
    fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            if (System.currentTimeMillis() > end) return false
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return true
    }
}
