/*
 * Exposes QR code generation to Flutter over a method channel and registers a platform view
 * factory under the zxing_view type. registerWith must run first: it builds the single plugin,
 * stores it in instance and attaches it to the channel. A "gen" call encodes text into a QR bit
 * matrix on a worker thread, turns it into a PNG, and returns the bytes on the UI thread.
 */
package com.live.yiting.plugin

import android.graphics.Bitmap
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.live.yiting.factory.ZXingViewFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.ByteArrayOutputStream

class ZXingPlugin private constructor(val registrar: PluginRegistry.Registrar, private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    companion object {
        private const val TAG = "ZXingPlugin"

        private const val METHOD_CHANNEL = "com.live.yiting.plugin/zxing/method"
        /**
         * Set only by registerWith and null until then.
         */
        var instance: ZXingPlugin? = null

        fun registerWith(registrar: PluginRegistry.Registrar) {
            registrar.platformViewRegistry().registerViewFactory("com.live.yiting.view/zxing_view", ZXingViewFactory(registrar))

            val channel = MethodChannel(registrar.messenger(), METHOD_CHANNEL)
            instance = ZXingPlugin(registrar, channel)
            channel.setMethodCallHandler(instance)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "gen" -> Thread {
                val text = call.argument<String>("text")
                val width = call.argument<Int>("width")
                val height = call.argument<Int>("height")

                val writer = QRCodeWriter()
                try {
                    // A missing text, width or height throws inside the try, and the catch below
                    // answers it as an error.
                    val bitMatrix = writer.encode(text, BarcodeFormat.QR_CODE, width!!, height!!,
                            hashMapOf(Pair(EncodeHintType.CHARACTER_SET, "utf-8")))
                    // Row-major buffer: with width 200, module (3, 2) lands at index 2 * 200 + 3 =
                    // 203.
                    val pixels = IntArray(width * height)
                    // Set modules become 0 (black in RGB_565), the rest -1 (white)
                    for (y in 0 until height) {
                        for (x in 0 until width) {
                            if (bitMatrix.get(x, y)) {
                                pixels[y * width + x] = 0
                            } else {
                                pixels[y * width + x] = -1
                            }
                        }
                    }
                    // The stride equals width because the rows are packed with no padding.
                    val bitmap = Bitmap.createBitmap(pixels, 0, width, width, height,
                            Bitmap.Config.RGB_565)
                    val bos = ByteArrayOutputStream()
                    // The quality 100 is ignored for PNG, which is lossless.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos)

                    registrar.activity().runOnUiThread {
                        result.success(bos.toByteArray())
                        // The bitmap is recycled only after toByteArray has copied the compressed
                        // bytes out.
                        bitmap.recycle()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // The error code is TAG and the message is the exception text, which may be
                    // null.
                    registrar.activity().runOnUiThread { result.error(TAG, e.message, null) }
                }
            }.start()
            else -> result.notImplemented()
        }
    }
}
