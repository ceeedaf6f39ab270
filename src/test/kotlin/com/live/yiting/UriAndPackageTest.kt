/*
 * Checks the uri plugin's launcher and installApk calls through the activities they start on the
 * shadow activity, and the package plugin's check call through the name it answers.
 */
package com.live.yiting

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class UriAndPackageTest {

    private val uriChannel = "com.live.yiting.plugin/uri/method"

    @Test
    fun launcherStartsAnActivityForTheUri() {
        val dart = Dart()
        for (uri in listOf("https://example.com/a", "tel:10086")) {
            // The value is read right after send, with no wait, so the answer comes during the
            // call.
            assertEquals(mapOf("code" to 0), dart.send(uriChannel, "launcher", mapOf("uri" to uri))!!.value)
            assertEquals(Uri.parse(uri), shadowOf(dart.activity).nextStartedActivity.data)
        }
        // With no uri argument the answer is code 1.
        assertEquals(mapOf("code" to 1), dart.send(uriChannel, "launcher", emptyMap<String, Any>())!!.value)
    }

    @Test
    fun installApkStartsTheInstallerWithAContentUri() {
        val dart = Dart()
        val apk = File(dart.activity.filesDir, "update.apk").apply { writeText("apk") }
        dart.send(uriChannel, "installApk", mapOf("path" to apk.path))
        val intent = shadowOf(dart.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A file in filesDir is expected as a content URI under the authority
        // com.live.yiting.provider, at files/update.apk.
        assertEquals("content://com.live.yiting.provider/files/update.apk", intent.data.toString())
        assertEquals("application/vnd.android.package-archive", intent.type)
        // The flags must equal exactly these two, with no others set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK, intent.flags)
    }

    @Test
    fun checkAnswersTheNameOnlyForAnInstalledPackage() {
        val dart = Dart()
        val channel = "com.live.yiting.plugin/package/method"
        for (name in listOf("com.live.yiting", "com.example.none")) {
            // For a package that is not installed the expected answer is a map with packageName
            // set to null.
            val expected = name.takeIf { it == "com.live.yiting" }
            assertEquals(mapOf("packageName" to expected), dart.send(channel, "check", mapOf("packageName" to name))!!.value)
        }
    }
}
