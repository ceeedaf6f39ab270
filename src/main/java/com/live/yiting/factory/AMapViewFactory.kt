/*
 * Builds a map platform view for each view id Flutter asks for. It passes the registrar's activity
 * as context and the messenger the view opens its channels on, and it ignores creation args.
 */
package com.live.yiting.factory

import android.content.Context

import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory

class AMapViewFactory(private val registrar: PluginRegistry.Registrar) : PlatformViewFactory(
    StandardMessageCodec.INSTANCE
) {

    override fun create(context: Context, viewId: Int, args: Any?): PlatformView {
        return FlutterAMapView(viewId, registrar.activity(), registrar.messenger())
    }
}
