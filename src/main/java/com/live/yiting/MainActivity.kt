/*
 * Boots the Flutter host activity and registers plugins with it: first the generated set, then
 * seven in-app plugins. Each in-app plugin gets its own registrar from the activity, keyed by that
 * plugin class's canonical name. All of this runs in onCreate, right after super.onCreate, so the
 * plugins are in place before the activity finishes creating.
 */
package com.live.yiting

import android.os.Bundle

import com.live.yiting.plugin.AMapPlugin
import com.live.yiting.plugin.AlipayPlugin
import com.live.yiting.plugin.OSSPlugin
import com.live.yiting.plugin.PackageManagerPlugin
import com.live.yiting.plugin.UriLauncherPlugin
import com.live.yiting.plugin.WeChatPlugin
import com.live.yiting.plugin.ZXingPlugin

import io.flutter.app.FlutterActivity
import io.flutter.plugin.common.PluginRegistry
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity : FlutterActivity() {

    companion object {
        /**
         * Keying each registrar by the plugin class's canonical name gives every plugin a distinct
         * key in the registry. The calls run in the order written, so that is the order in which
         * the plugins are registered.
         */
        private fun registerCustomPlugin(pluginRegistry: PluginRegistry) {
            AMapPlugin.registerWith(
                pluginRegistry.registrarFor(
                    AMapPlugin::class.java.canonicalName
                )
            )
            ZXingPlugin.registerWith(
                pluginRegistry.registrarFor(
                    ZXingPlugin::class.java.canonicalName
                )
            )
            WeChatPlugin.registerWith(
                pluginRegistry.registrarFor(
                    WeChatPlugin::class.java.canonicalName
                )
            )
            AlipayPlugin.registerWith(
                pluginRegistry.registrarFor(
                    AlipayPlugin::class.java.canonicalName
                )
            )
            UriLauncherPlugin.registerWith(
                pluginRegistry.registrarFor(
                    UriLauncherPlugin::class.java.canonicalName
                )
            )
            OSSPlugin.registerWith(
                pluginRegistry.registrarFor(
                    OSSPlugin::class.java.canonicalName
                )
            )
            PackageManagerPlugin.registerWith(
                pluginRegistry.registrarFor(
                    PackageManagerPlugin::class.java.canonicalName
                )
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The generated plugins go in before the app's own. Both calls pass this activity, which
        // serves as the PluginRegistry.
        GeneratedPluginRegistrant.registerWith(this)
        registerCustomPlugin(this)
    }
}
