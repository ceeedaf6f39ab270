// Stand-in for Flutter's v1 FlutterActivity: an Activity that is itself the PluginRegistry, with one
// in-process messenger and platform view registry that every registrar hands on. It shows no Flutter UI.
package io.flutter.app

import android.app.Activity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugin.platform.PlatformViewRegistry

open class FlutterActivity : Activity(), PluginRegistry {

    val messenger = BinaryMessenger()

    val platformViewRegistry = PlatformViewRegistry(this)

    override fun registrarFor(pluginKey: String?): PluginRegistry.Registrar = object : PluginRegistry.Registrar {
        override fun activity(): Activity = this@FlutterActivity

        override fun messenger(): BinaryMessenger = messenger

        override fun platformViewRegistry(): PlatformViewRegistry = platformViewRegistry
    }
}
