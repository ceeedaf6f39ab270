/*
 * Receives WeChat's callback after a login request and passes the intent to the plugin with itself
 * as the event handler. The response then arrives in onResp, which either forwards the auth code
 * or shows a failure toast, and then closes.
 */
package com.live.yiting.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import com.live.yiting.plugin.WeChatPlugin
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        WeChatPlugin.instance?.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // An already running activity receives later callbacks here rather than in onCreate.
        WeChatPlugin.instance?.handleIntent(intent!!, this)
    }

    override fun onReq(req: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        // The cast assumes only SendAuth responses arrive here.
        if (resp?.errCode == BaseResp.ErrCode.ERR_OK) WeChatPlugin.instance?.login((resp as SendAuth.Resp).code)
        else Toast.makeText(this, "登录失败", Toast.LENGTH_LONG).show()

        // Closes after either outcome.
        finish()
    }
}
