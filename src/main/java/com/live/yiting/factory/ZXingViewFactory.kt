package com.live.yiting.factory

import android.app.Activity
import android.content.Context

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ZXingViewFactory(private val registrar: PluginRegistry.Registrar) : PlatformViewFactory(
    StandardMessageCodec.INSTANCE
) {

    /**
     * Passes the registrar's activity as the context, because FlutterZXingView casts its context
     * to Activity for CaptureManager.
     */
    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        val activity: Activity = registrar.activity()
        val messenger: BinaryMessenger = registrar.messenger()
        return FlutterZXingView(viewId, activity, messenger)
    }

}
