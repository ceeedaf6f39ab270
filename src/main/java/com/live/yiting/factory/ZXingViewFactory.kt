/*
 * Builds a scanner platform view for each Flutter view id. It passes the registrar's activity,
 * which the view casts to Activity, and the messenger for its id-named channels, and it ignores
 * creation args.
 */
package com.live.yiting.factory

import android.content.Context

import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class ZXingViewFactory(private val registrar: PluginRegistry.Registrar) : PlatformViewFactory(
    StandardMessageCodec.INSTANCE
) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return FlutterZXingView(viewId, registrar.activity(), registrar.messenger())
    }

}
