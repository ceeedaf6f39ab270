/*
 * Connects Flutter to the WeChat SDK for login and payment. Incoming "login" and "pay" calls build
 * SDK requests and send them to WeChat without answering the call. WeChat's responses come back
 * through handleIntent, which hands them to a caller-supplied event handler. Separately, login and
 * pay push values to Dart under those same method names on the channel.
 */
package com.live.yiting.plugin

import android.content.Intent
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class WeChatPlugin private constructor(private val registrar: PluginRegistry.Registrar, private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    /**
     * Created during construction with APP_ID. The false argument turns off the SDK's signature
     * check.
     */
    private var wxapi: IWXAPI? = WXAPIFactory.createWXAPI(registrar.activity(), APP_ID, false)

    init {
        // Registers the app ID with WeChat once, when the plugin is built, before any request
        // below is sent.
        wxapi?.registerApp(APP_ID)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "login" -> {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                // The state string is echoed back in the auth response, so a handler can match the
                // reply to this request.
                req.state = "yiting_wx_login"
                wxapi?.sendReq(req)
            }
            "pay" -> {
                val req = PayReq()
                req.appId = APP_ID
                // The package value is fixed. The remaining fields come from the call's arguments
                // under the lowercase keys shown.
                req.packageValue = "Sign=WXPay"
                req.sign = call.argument<String>("sign")
                req.partnerId = call.argument<String>("partnerid")
                req.prepayId = call.argument<String>("prepayid")
                req.nonceStr = call.argument<String>("noncestr")
                // The string template accepts the timestamp whether Dart sends a number or a
                // string. A missing value becomes the text "null".
                req.timeStamp = "${call.argument<Any>("timestamp")}"
                wxapi?.sendReq(req)
            }
            else -> result.notImplemented()
        }
    }

    /**
     * Hands an intent received by an activity to the SDK, which parses WeChat's response and
     * invokes the handler's callbacks.
     */
    fun handleIntent(intent: Intent, handler: IWXAPIEventHandler) {
        wxapi?.handleIntent(intent, handler)
    }

    /**
     * Pushes the given value to Dart as a channel call named "login". A null value is sent as-is.
     */
    fun login(openId: String?) {
        methodChannel.invokeMethod("login", openId)
    }

    /**
     * Pushes the given state to Dart as a "pay" call, null included.
     */
    fun pay(state: Int?) {
        methodChannel.invokeMethod("pay", state)
    }

    companion object {

        private const val TAG = "WeChatPlugin"

        private const val METHOD_CHANNEL = "com.live.yiting.plugin/wechat/method"

        private const val APP_ID = "YOUR_WECHAT_APP_ID"

        /**
         * Set by registerWith, so each new registration replaces the previous plugin.
         */
        var instance: WeChatPlugin? = null

        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), METHOD_CHANNEL).run {
                instance = WeChatPlugin(registrar, this)
                setMethodCallHandler(instance)
            }
        }
    }
}
