// Stand-in for Flutter's PlatformView: an Android view that the engine shows inside the Dart UI.
package io.flutter.plugin.platform

import android.view.View

interface PlatformView {
    fun getView(): View

    fun dispose()
}
