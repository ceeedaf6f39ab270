/*
 * Answers a Flutter "check" call by saying whether a given package is installed on the device. The
 * handler scans the installed package list and replies with a map whose "packageName" is the
 * match, or null when nothing matches.
 */
package com.live.yiting.plugin

import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class PackageManagerPlugin private constructor(private val registrar: PluginRegistry.Registrar, private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "check" -> {
                val packageName = call.argument<String>("packageName")
                // Flag 0 asks for basic package info only. The linear find stops at the first
                // package whose name equals the argument, and a null argument matches nothing.
                val pkgInfo = registrar.activity().packageManager.getInstalledPackages(0).find {
                    it.packageName == packageName
                }
                result.success(mapOf("packageName" to pkgInfo?.packageName))
            }
            else -> result.notImplemented()
        }
    }

    companion object {

        private const val TAG = "PackageManagerPlugin"

        private const val METHOD_CHANNEL = "com.live.yiting.plugin/package/method"

        /**
         * Set by registerWith to the handler of the most recent registration.
         */
        var instance: PackageManagerPlugin? = null

        fun registerWith(registrar: PluginRegistry.Registrar) {
            val methodChannel = MethodChannel(registrar.messenger(), METHOD_CHANNEL)
            instance = PackageManagerPlugin(registrar, methodChannel)
            methodChannel.setMethodCallHandler(instance)
        }
    }
}
