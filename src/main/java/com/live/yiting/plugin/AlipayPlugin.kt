/*
 * Exposes Alipay login and payment to Flutter over a method channel. Both calls run the SDK task
 * on a new background thread, because the SDK calls block until the user finishes, and both use
 * the registrar's activity. The payment status goes back to Dart as a separate "pay" call on the
 * same channel.
 */
package com.live.yiting.plugin

import com.alipay.sdk.app.AuthTask
import com.alipay.sdk.app.PayTask
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class AlipayPlugin private constructor(private val registrar: PluginRegistry.Registrar,
                                       private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    companion object {
        private val METHOD_CHANNEL = "com.live.yiting.plugin/alipay/method"
        private val TAG = AlipayPlugin::class.java.simpleName

        var instance: AlipayPlugin? = null

        /**
         * The created handler is kept in instance as well as being installed on the channel.
         */
        fun registerWith(registrar: PluginRegistry.Registrar) {
            val methodChannel = MethodChannel(registrar.messenger(), METHOD_CHANNEL)
            instance = AlipayPlugin(registrar, methodChannel)
            methodChannel.setMethodCallHandler(instance)
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "login" -> {
                val runnable = object : Runnable {
                    override fun run() {
                        val task = AuthTask(registrar.activity())
                        task.authV2("", true)
                    }
                }
                // Login runs authV2 on its own thread so the channel handler returns at once.
                val thread = Thread(runnable)
                thread.start()
            }
            "pay" -> {
                val runnable = object : Runnable {
                    override fun run() {
                        val payTask = PayTask(registrar.activity())
                        // orderInfo is read inside the background thread from the call object that
                        // the runnable captures.
                        val orderInfo: String? = call.argument("orderInfo")
                        // payV2 returns a map of result fields, and only the "resultStatus" entry
                        // is forwarded.
                        val map = payTask.payV2(orderInfo, true)
                        // The payment status is sent back over the channel on the UI thread
                        registrar.activity().runOnUiThread(object : Runnable {
                            override fun run() {
                                // Platform channel messages must be sent from the main thread,
                                // which is why this call is posted to the UI thread instead of
                                // being made from the worker thread.
                                methodChannel.invokeMethod("pay", map["resultStatus"])
                            }
                        })
                    }
                }
                val thread = Thread(runnable)
                thread.start()
            }
            else -> {
                // Every method name other than "login" and "pay" is reported as not implemented.
                result.notImplemented()
            }
        }
    }
}
