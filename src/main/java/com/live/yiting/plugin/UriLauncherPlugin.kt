/*
 * Lets Flutter open a URI in another activity or start installing an APK file. "launcher" builds
 * an intent from the given URI and reports code 0 or 1 through the call result. "installApk"
 * shares the file through a FileProvider and opens it with the package installer type, and it
 * sends no reply to the call.
 */
package com.live.yiting.plugin

import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry
import java.io.File

class UriLauncherPlugin private constructor(private val registrar: PluginRegistry.Registrar, private val methodChannel: MethodChannel): MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "launcher" -> {
                try {
                    val intent = Intent()
                    // No action is set, so resolution relies on the data URI alone. A missing
                    // "uri" argument or no matching activity throws, and the catch reports that as
                    // code 1.
                    intent.data = Uri.parse(call.argument<String>("uri"))
                    registrar.activity().startActivity(intent)
                    result.success(mapOf("code" to 0))
                } catch (e: Exception) {
                    // Failures are still delivered through success, so Dart always reads a map
                    // that has a code.
                    result.success(mapOf("code" to 1))
                }
            }
            "installApk" -> {
                registrar.activity().runOnUiThread {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // Assigning flags replaces all existing ones, so the read grant must be set
                    // before NEW_TASK is added.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // This must match the authority of a FileProvider whose paths cover the given
                    // file, or getUriForFile throws.
                    val authority = "com.live.yiting.provider"
                    val uri = FileProvider.getUriForFile(registrar.activity(), authority, File(call.argument<String>("path")))
                    intent.setDataAndType(uri, "application/vnd.android.package-archive")
                    registrar.activity().startActivity(intent)
                }
            }
            else -> result.notImplemented()
        }
    }

    companion object {

        private const val TAG = "UriLauncherPlugin"

        private const val METHOD_CHANNEL = "com.live.yiting.plugin/uri/method"

        var instance: UriLauncherPlugin? = null

        fun registerWith(registrar: PluginRegistry.Registrar) {
            val methodChannel = MethodChannel(registrar.messenger(), METHOD_CHANNEL)
            instance = UriLauncherPlugin(registrar, methodChannel)
            methodChannel.setMethodCallHandler(instance)
        }
    }
}
