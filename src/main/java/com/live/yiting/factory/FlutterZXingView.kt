/*
 * Hosts a barcode scanner inside Flutter, with channels named by the view id. Construction wraps
 * the view in a CaptureManager, which needs the context to be an Activity, and starts decoding. It
 * then requests a single decode whose text goes back to Dart as a "result" method call. Dart
 * drives the camera through resume and pause, and dispose pauses and destroys the manager.
 */
package com.live.yiting.factory

import android.app.Activity
import android.content.Context
import android.view.View

import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

class FlutterZXingView(private val id: Int, context: Context, messenger: BinaryMessenger) :
    PlatformView, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler, BarcodeCallback {

    private val channel = MethodChannel(messenger, "com.live.yiting.view/zxing_view_$id")

    private val eventChannel = EventChannel(messenger, "com.live.yiting.view/event/zxing_view_$id")

    private val view = DecoratedBarcodeView(context)

    private var captureManager: CaptureManager? = null

    private var eventSink: EventChannel.EventSink? = null

    init {
        channel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
        // The cast throws when the context is not an Activity, which is why the factory passes the
        // registrar's activity.
        captureManager = CaptureManager(context as Activity, view)
        captureManager?.decode()
        // decodeSingle delivers one scan to barcodeResult and then stops, so each view reports at
        // most one code from this request.
        view.decodeSingle(this)
    }

    override fun getView(): View {
        return view
    }

    override fun dispose() {
        captureManager?.onPause()
        captureManager?.onDestroy()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "resume" -> captureManager?.onResume()
            "pause" -> captureManager?.onPause()
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    override fun barcodeResult(result: BarcodeResult?) {
        // The code is sent on the method channel rather than the event channel, with text null
        // when the result is null.
        channel.invokeMethod("result", mapOf("text" to result?.text))
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
    }

    override fun onCancel(arguments: Any?) {

    }

    override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>?) {

    }
}
