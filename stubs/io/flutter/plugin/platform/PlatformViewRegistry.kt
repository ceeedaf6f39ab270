// Stand-in for Flutter's PlatformViewRegistry: it keeps the factories by view type, and creates a
// view as the engine does when Dart shows one.
package io.flutter.plugin.platform

import android.content.Context

class PlatformViewRegistry(private val context: Context) {

    private val factories = HashMap<String, PlatformViewFactory>()

    fun registerViewFactory(viewTypeId: String, factory: PlatformViewFactory): Boolean =
        factories.putIfAbsent(viewTypeId, factory) == null

    /** What the engine does when Dart shows a view of [viewTypeId]; null for an unknown type. */
    fun create(viewTypeId: String, id: Int, args: Any? = null): PlatformView? =
        factories[viewTypeId]?.create(context, id, args)
}
