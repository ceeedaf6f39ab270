/*
 * Checks the zxing plugin in three ways. The PNG from gen is decoded back with ZXing's QR reader,
 * and gen without a width must answer an error. For the scanner platform view, a scan is pushed
 * into the callback the view set on its barcode view, and disposing of the resumed view is
 * expected to close the camera.
 */
package com.live.yiting

import android.Manifest
import android.graphics.BitmapFactory
import android.hardware.Camera
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.Result
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class ZXingTest {

    private val channel = "com.live.yiting.plugin/zxing/method"

    @Test
    fun genAnswersAPngOfTheQrCodeAtTheGivenSize() {
        val dart = Dart()
        for (text in listOf("https://example.com/p?id=7", "停车场 A-12")) {
            val reply = dart.send(channel, "gen", mapOf("text" to text, "width" to 240, "height" to 200))!!
            // waitFor allows gen to answer later than the send, for up to ten seconds by default.
            assertTrue(dart.waitFor { reply.answered })
            val bytes = reply.value as ByteArray
            val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            // The image has exactly the size asked for, here 240 by 200.
            assertEquals(240 to 200, bitmap.width to bitmap.height)
            // getPixels with a stride of 240 copies every row into one ARGB int array, the form
            // RGBLuminanceSource takes.
            val pixels = IntArray(240 * 200)
            bitmap.getPixels(pixels, 0, 240, 0, 0, 240, 200)
            val source = RGBLuminanceSource(240, 200, pixels)
            // The decoded text must equal the sent text, non-ASCII text included.
            assertEquals(text, QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text)
        }
    }

    @Test
    fun genWithoutWidthAnswersAnError() {
        val dart = Dart()
        val reply = dart.send(channel, "gen", mapOf("text" to "x", "height" to 100))!!
        assertTrue(dart.waitFor { reply.answered })
        // Without a width, gen answers an error rather than a value.
        assertNotNull(reply.error)
    }

    @Test
    fun scannerViewSendsTheDecodedText() {
        val dart = Dart()
        // The camera permission and one camera are set up before the view is created, so the view
        // has a camera to open when resumed.
        shadowOf(dart.activity.application).grantPermissions(Manifest.permission.CAMERA)
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo())
        val view = dart.view("com.live.yiting.view/zxing_view", 3)!!
        val viewChannel = "com.live.yiting.view/zxing_view_3"
        assertTrue(dart.send(viewChannel, "resume")!!.succeeded)
        assertTrue(dart.send(viewChannel, "other")!!.notImplemented)

        // The camera is a device: a decoded scan is handed to the callback that the view registered.
        val barcodeView = (view.getView() as DecoratedBarcodeView).barcodeView
        // The callback field is private, so it is read by reflection and called as a decoded scan
        // would call it.
        val callback = barcodeView.javaClass.getDeclaredField("callback").apply { isAccessible = true }
        val scan = Result("P-0042", null, null, com.google.zxing.BarcodeFormat.QR_CODE)
        (callback.get(barcodeView) as BarcodeCallback).barcodeResult(BarcodeResult(scan, null))
        // The scan reaches Dart as a "result" call back on the view's channel, with the text in a
        // map.
        assertEquals(listOf(mapOf("text" to "P-0042")), dart.callsOf("$viewChannel result"))

        assertTrue(dart.send(viewChannel, "pause")!!.succeeded)
        assertTrue(dart.send(viewChannel, "resume")!!.succeeded)
        // Disposed while resumed, the view closes the camera.
        val camera = barcodeView.cameraInstance
        assertFalse(camera.isCameraClosed)
        view.dispose()
        assertTrue(dart.waitFor(3) { camera.isCameraClosed })
    }
}
