// Stand-in for the Flutter engine's BinaryMessenger (the engine and the Dart side can't be had here):
// it carries channel traffic in process, with no codec, between the app's channels and the Dart side
// that the start example or a test plays.
package io.flutter.plugin.common

class BinaryMessenger {

    internal val methodHandlers = HashMap<String, MethodChannel.MethodCallHandler?>()

    internal val streamHandlers = HashMap<String, EventChannel.StreamHandler?>()

    /** The Dart side's receiver of every call that the app makes back: channel, method, arguments. */
    var dart: (channel: String, method: String, arguments: Any?) -> Unit = { _, _, _ -> }

    /** Sends a method call from Dart; false when no handler is set on the channel. */
    fun send(channel: String, method: String, arguments: Any?, reply: MethodChannel.Result): Boolean {
        val handler = methodHandlers[channel] ?: return false
        handler.onMethodCall(MethodCall(method, arguments), reply)
        return true
    }

    /** Dart starts listening on an event channel. */
    fun listen(channel: String, events: EventChannel.EventSink) {
        streamHandlers[channel]?.onListen(null, events)
    }
}
