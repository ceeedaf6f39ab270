// Stand-in for the registrant that the Flutter tool writes from the Dart side's plugins: there are
// none here, so it registers nothing.
package io.flutter.plugins

import io.flutter.plugin.common.PluginRegistry

object GeneratedPluginRegistrant {
    @JvmStatic
    fun registerWith(registry: PluginRegistry) {
    }
}
