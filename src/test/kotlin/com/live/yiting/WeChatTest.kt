/*
 * Plays WeChat's side through the open SDK. Requests are read from the extras of the activity that
 * the app starts on the shadow application. Answers are built as SDK response objects and sent
 * with MMessageActV2 to the app's entry activities. Those activities are then created from the
 * started intent, so the app handles each answer. The tests cover a successful login, a denied
 * login and a cancelled pay.
 */
package com.live.yiting

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import com.live.yiting.wxapi.WXEntryActivity
import com.live.yiting.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** WeChat is a sign-in and billing service that can't be had here: its part is played through the SDK's public API. */
@RunWith(RobolectricTestRunner::class)
class WeChatTest {

    private val channel = "com.live.yiting.plugin/wechat/method"

    private val application = RuntimeEnvironment.getApplication()

    /** WeChat's answer, as it reaches the app's entry activity. */
    private fun reply(resp: BaseResp, entry: Class<out Activity>) {
        // The response fields and the message token go into the bundle that the entry activity
        // reads.
        val bundle = Bundle()
        resp.toBundle(bundle)
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG)
        val args = MMessageActV2.Args()
        args.targetPkgName = "com.live.yiting"
        args.targetClassName = entry.name
        args.content = "weixin://"
        args.bundle = bundle
        // send only starts the activity on the shadow application. The intent is taken from there
        // and the entry activity is created with it, and its creation delivers the response.
        assertTrue(MMessageActV2.send(application, args))
        val intent: Intent = shadowOf(application).nextStartedActivity
        Robolectric.buildActivity(entry, intent).create()
    }

    @Test
    fun loginSendsTheAuthRequestAndHandsOnTheCode() {
        val dart = Dart()
        dart.send(channel, "login")
        // The auth request arrives as the extras of the started activity; its scope and state are
        // checked.
        val request = shadowOf(application).nextStartedActivity.extras!!
        assertEquals("snsapi_userinfo", request.getString("_wxapi_sendauth_req_scope"))
        assertEquals("yiting_wx_login", request.getString("_wxapi_sendauth_req_state"))

        reply(SendAuth.Resp().apply { errCode = 0; code = "wx-code-1" }, WXEntryActivity::class.java)
        // The code is handed to Dart as the only argument of a "login" call back.
        assertEquals(listOf("wx-code-1"), dart.callsOf("$channel login"))
    }

    @Test
    fun failedLoginShowsAToastAndSendsNothing() {
        val dart = Dart()
        reply(SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_AUTH_DENIED }, WXEntryActivity::class.java)
        // A denied login shows this toast and makes no call back.
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast())
        assertTrue(dart.calls.isEmpty())
    }

    @Test
    fun paySendsThePayRequestAndHandsOnTheErrCode() {
        // A package standing for WeChat, with the pay entry class in its meta-data, is installed
        // before Dart starts the app.
        val wechat = PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply {
                    putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.plugin.base.stub.WXPayEntryActivity")
                }
            }
        }
        shadowOf(application.packageManager).installPackage(wechat)
        val dart = Dart()
        // timestamp goes in as an Int but is expected as the string "1700000000" in the request.
        // packageValue is fixed at "Sign=WXPay" even though Dart doesn't send it.
        val arguments = mapOf("sign" to "s1", "partnerid" to "p1", "prepayid" to "wx123", "noncestr" to "n1", "timestamp" to 1700000000)
        dart.send(channel, "pay", arguments)
        val request = PayReq().apply { fromBundle(shadowOf(application).nextStartedActivity.extras) }
        assertEquals(listOf("s1", "p1", "wx123", "n1", "1700000000", "Sign=WXPay"),
            listOf(request.sign, request.partnerId, request.prepayId, request.nonceStr, request.timeStamp, request.packageValue))

        // Payment stands in unpaid: WeChat answers with a cancel.
        reply(PayResp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }, WXPayEntryActivity::class.java)
        // The cancel's errCode is handed to Dart as is, here -2.
        assertEquals(listOf(-2), dart.callsOf("$channel pay"))
    }
}
