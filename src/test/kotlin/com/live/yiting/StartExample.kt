package com.live.yiting

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start, not a test: launches MainActivity and plays the Dart side for the call given as
 * -Dcall="CHANNEL METHOD JSON", then prints its reply and every call or event that comes back within
 * -Dwait seconds (5). A view type as CHANNEL creates that view (id 1) and sends METHOD on its channel.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    private fun value(json: Any?): Any? = when (json) {
        is JSONObject -> json.keys().asSequence().associateWith { value(json.get(it)) }
        is JSONArray -> (0 until json.length()).map { value(json.get(it)) }
        JSONObject.NULL -> null
        else -> json
    }

    @Test
    fun run() {
        val (channel, method, arguments) = (System.getProperty("call") + "  ").split(" ", limit = 3)
        val dart = Dart()
        val target = if (dart.view(channel, 1) == null) channel else "${channel}_1"
        val events = dart.listen(target.replace("view/", "view/event/"))
        val reply = dart.send(target, method, value(JSONTokener(arguments.ifBlank { "null" }).nextValue()))
        dart.waitFor(System.getProperty("wait", "5").toInt()) { false }
        println("reply: " + when {
            reply == null -> "no handler on $target"
            reply.notImplemented -> "notImplemented"
            reply.error != null -> "error ${reply.error}"
            reply.answered -> reply.value
            else -> "none"
        })
        dart.calls.forEach { println("call ${it.first}: ${it.second}") }
        events.forEach { println("event: $it") }
    }
}
