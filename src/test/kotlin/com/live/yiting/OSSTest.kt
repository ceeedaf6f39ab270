/*
 * Uploads files through the oss plugin channel. One test points the plugin at a local OssServer
 * through system properties for the endpoint, the credentials URL and the bucket, then checks the
 * stored bytes and the code sent back. The other test sets no properties and expects a failure
 * code.
 */
package com.live.yiting

import com.live.yiting.plugin.OSSPlugin
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.oss.OssServer
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class OSSTest {

    private val channel = "com.live.yiting.plugin/oss/method"

    /**
     * The server stores each upload under this folder as bucket/key.
     */
    private val folder = Files.createTempDirectory("oss").toFile()

    @After
    fun clearSettings() {
        // The properties are cleared after each test, so settings from one test never reach the
        // next.
        listOf("oss.bucket", "oss.endpoint", "oss.sts").forEach { System.clearProperty(it) }
    }

    private fun upload(dart: Dart, name: String, path: String): Any? {
        // Calls are counted before the send; the answer is the first call back beyond that count.
        val count = dart.callsOf("$channel upload").size
        // The upload is sent only once the plugin's shared instance has its oss client. The !!
        // fails the test if there is no instance yet.
        assertTrue(dart.waitFor(5) { OSSPlugin.instance!!.oss != null })
        dart.send(channel, "upload", mapOf("name" to name, "path" to path))
        assertTrue(dart.waitFor(60) { dart.callsOf("$channel upload").size > count })
        return dart.callsOf("$channel upload").last()
    }

    @Test
    fun uploadStoresTheFileInTheBucket() {
        val server = OssServer(folder)
        System.setProperty("oss.endpoint", "http://127.0.0.1:${server.port}")
        System.setProperty("oss.sts", "http://127.0.0.1:${server.port}/sts")
        System.setProperty("oss.bucket", "yiting")
        try {
            val dart = Dart()
            // Each name with a slash becomes an object key in the bucket, and the local file name
            // swaps the slash for a dash. The list has a text file and a short byte file.
            for ((name, bytes) in listOf("a/1.txt" to "one".toByteArray(), "b/2.png" to byteArrayOf(-119, 80, 78, 71, 0, 1))) {
                val file = File(dart.activity.filesDir, name.replace('/', '-')).apply { writeBytes(bytes) }
                assertEquals(mapOf("code" to 0), upload(dart, name, file.path))
                // The server wrote the body under folder/yiting/<name>, so the stored bytes must
                // match the local file.
                assertArrayEquals(bytes, File(folder, "yiting/$name").readBytes())
            }
            // A local path that doesn't exist answers code 1.
            assertEquals(mapOf("code" to 1), upload(dart, "c/3.txt", File(folder, "missing").path))
        } finally {
            server.stop()
        }
    }

    @Test
    fun withoutSettingsTheUploadFails() {
        val dart = Dart()
        val file = File(dart.activity.filesDir, "1.txt").apply { writeText("one") }
        // With no properties set, the same upload answers code 1.
        assertEquals(mapOf("code" to 1), upload(dart, "a/1.txt", file.path))
    }
}
