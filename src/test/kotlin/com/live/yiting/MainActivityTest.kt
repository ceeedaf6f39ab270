/*
 * Checks that starting MainActivity sets a handler on each plugin's method channel and on the map
 * view's, each answering notImplemented to an unknown method, and registers factories for the map
 * and scanner view types.
 */
package com.live.yiting

import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun startRegistersThePluginChannelsAndViewTypes() {
        val dart = Dart()
        for (plugin in listOf("zxing", "wechat", "alipay", "uri", "oss", "package")) {
            // The plugin name is the failure message, and the !! fails the test when a channel has
            // no handler at all.
            assertTrue(plugin, dart.send("com.live.yiting.plugin/$plugin/method", "unknown")!!.notImplemented)
        }
        assertTrue(dart.send("com.live.yiting.view/amap_view/method", "unknown")!!.notImplemented)
        assertNotNull(dart.view("com.live.yiting.view/amap_view", 1))
        assertNotNull(dart.view("com.live.yiting.view/zxing_view", 2))
    }
}
