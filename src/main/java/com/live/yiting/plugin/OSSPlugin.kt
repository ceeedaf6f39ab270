/*
 * Bridges a Flutter method channel to an OSS client so Dart code can upload a local file into one
 * bucket. The constructor starts a background thread that builds the client from an STS-backed
 * credentials provider and the client settings below. Each "upload" call starts an async put. Its
 * outcome is not returned through the call's result. Instead it is sent back to Dart as a separate
 * "upload" invocation whose code is 0 on success or 1 on failure.
 */
package com.live.yiting.plugin

import android.util.Log
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.common.auth.OSSAuthCredentialsProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class OSSPlugin private constructor(private val registrar: PluginRegistry.Registrar, private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    /**
     * Volatile so that the client written by the background thread is visible to the thread that
     * reads it in onMethodCall.
     */
    @Volatile
    var oss: OSS? = null

    init {
        // The STS URL is read once here, so changing the oss.sts property after construction has
        // no effect on this instance.
        val credentialProvider = OSSAuthCredentialsProvider(STS_SERVER_URL)

        val conf = ClientConfiguration()
        conf.connectionTimeout = 15 * 1000 // 连接超时，15秒
        conf.socketTimeout = 15 * 1000 // socket超时，15秒
        conf.maxConcurrentRequest = 5 // 最大并发请求数，5个
        conf.maxErrorRetry = 2 // 失败后最大重试次数，2次

        // OSSClient 在后台线程中创建
        Thread {
            // Assigned on a background thread, so `oss` stays null until this finishes; an
            // "upload" arriving earlier is answered as a failure below.
            oss = OSSClient(registrar.activity().applicationContext, END_POINT, credentialProvider, conf)
        }.start()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "upload" -> {
                // The object key comes from the "name" argument and the local file from "path".
                // The bucket getter re-reads the oss.bucket property on every upload.
                val put = PutObjectRequest(BUCKET_NAME, call.argument<String?>("name"), call.argument<String>("path"))
                // While oss is still null, the safe call yields null and the elvis branch reports
                // code 1 right away, on the calling thread.
                oss?.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) {
                        // SDK callbacks can arrive on a worker thread, so the channel call is
                        // posted to the activity's UI thread.
                        registrar.activity().runOnUiThread { methodChannel.invokeMethod("upload", mapOf("code" to 0)) }
                    }

                    override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        // 请求异常
                        Log.e(TAG, "${clientException?.message} ${serviceException?.message}")
                        registrar.activity().runOnUiThread {
                            methodChannel.invokeMethod("upload", mapOf("code" to 1))
                        }
                    }
                }) ?: methodChannel.invokeMethod("upload", mapOf("code" to 1))
            }
            else -> result.notImplemented()
        }
    }

    companion object {

        private const val METHOD_CHANNEL = "com.live.yiting.plugin/oss/method"

        private const val TAG = "OSSPlugin"

        /**
         * Replaced by registerWith on every registration, so it holds only the most recent plugin.
         */
        var instance: OSSPlugin? = null

        // The system properties oss.bucket, oss.endpoint and oss.sts point the upload elsewhere.
        val BUCKET_NAME: String get() = System.getProperty("oss.bucket", "YOUR_BUCKET_NAME")

        val END_POINT: String get() = System.getProperty("oss.endpoint", "oss-cn-beijing.aliyuncs.com")

        val STS_SERVER_URL: String get() = System.getProperty("oss.sts", "https://sts-server.example/app/oss")

        fun registerWith(registrar: PluginRegistry.Registrar) {
            MethodChannel(registrar.messenger(), METHOD_CHANNEL).run {
                instance = OSSPlugin(registrar, this)
                setMethodCallHandler(instance)
            }
        }
    }
}
