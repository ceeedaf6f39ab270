/*
 * Receives WeChat's payment callback and passes its intent to the plugin with itself as the event
 * handler. The response's error code, which is null when resp is null, goes to WeChatPlugin.pay
 * before the activity closes.
 */
package com.live.yiting.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.live.yiting.plugin.WeChatPlugin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WeChatPlugin.instance?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        WeChatPlugin.instance?.handleIntent(intent!!, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // Every code, success or failure, goes to pay, and this activity does not check it.
        WeChatPlugin.instance?.pay(resp?.errCode)
        finish()
    }
}
