// Stand-in for Flutter's v1 PluginRegistry: a registrar hands each plugin the activity, the
// messenger and the platform view registry.
package io.flutter.plugin.common

import android.app.Activity
import io.flutter.plugin.platform.PlatformViewRegistry

interface PluginRegistry {

    fun registrarFor(pluginKey: String?): Registrar

    interface Registrar {
        fun activity(): Activity

        fun messenger(): BinaryMessenger

        fun platformViewRegistry(): PlatformViewRegistry
    }
}
