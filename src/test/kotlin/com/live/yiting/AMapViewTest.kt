/*
 * Drives the map platform view with id 7 through its method channel and its event channel. The
 * location test grants location permissions, posts GPS fixes on the shadow LocationManager and
 * reads the events the view sends. The marker test sends parking areas and reads the view's
 * private markerMap and icons by reflection. Each test creates the view through Dart and disposes
 * of it at the end.
 */
package com.live.yiting

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.amap.api.maps.model.Marker
import com.live.yiting.factory.FlutterAMapView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AMapViewTest {

    private val channel = "com.live.yiting.view/amap_view_7"

    /** GPS is a device: it reports the fix every two seconds (the SDK drops closer ones) until an event comes. */
    private fun fix(dart: Dart, events: List<Any?>, latitude: Double, longitude: Double): Map<*, *> {
        // An event counts only when the list grows past this size, so events from an earlier fix
        // are not taken for this one.
        val count = events.size
        val locationManager = shadowOf(dart.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        // Each of the ten rounds moves the looper two seconds on, posts the fix and waits up to a
        // second. That gives about twenty seconds of looper time before the test fails.
        repeat(10) {
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
            locationManager.simulateLocation(Location("gps").apply {
                this.latitude = latitude
                this.longitude = longitude
                accuracy = 5f
                time = System.currentTimeMillis()
            })
            if (dart.waitFor(1) { events.size > count }) return events.last() as Map<*, *>
        }
        throw AssertionError("no event for the fix")
    }

    @Test
    fun aLocationFixSendsTheShiftedPlaceOnce() {
        val dart = Dart()
        // The permissions are granted before the view is created and resumed.
        shadowOf(dart.activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val view = dart.view("com.live.yiting.view/amap_view", 7)!!
        val events = dart.listen("com.live.yiting.view/event/amap_view_7")
        // resume answers success, and a method the view doesn't know answers notImplemented.
        assertTrue(dart.send(channel, "resume")!!.succeeded)
        assertTrue(dart.send(channel, "other")!!.notImplemented)
        val event = fix(dart, events, 39.9087, 116.3975)
        assertEquals(setOf("city", "address", "latitude", "longitude", "code"), event.keys)
        // The event is expected away from the fix: 39.9087, 116.3975 should come out near 39.9101,
        // 116.4038. That is about 0.0014 and 0.0063 off, each checked within 0.0005.
        assertEquals(39.9101, event["latitude"] as Double, 0.0005)
        assertEquals(116.4038, event["longitude"] as Double, 0.0005)

        // Location stops after a fix; a minute on, getMyLocation starts it for a new one.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS)
        assertTrue(dart.send(channel, "getMyLocation")!!.succeeded)
        // The second fix is expected back close to its own position, within 0.01.
        val second = fix(dart, events, 31.2304, 121.4737)
        assertEquals(31.2304, second["latitude"] as Double, 0.01)
        assertEquals(121.4737, second["longitude"] as Double, 0.01)
        // Exactly two events means one per fix: nothing more came during the idle minute, nor from
        // later rounds of either loop.
        assertEquals(2, events.size)
        assertTrue(dart.send(channel, "pause")!!.succeeded)
        view.dispose()
    }

    @Test
    fun parkingAreasBecomeMarkersUpToTheFirstIncompleteOne() {
        val dart = Dart()
        val view = dart.view("com.live.yiting.view/amap_view", 7) as FlutterAMapView
        val events = dart.listen("com.live.yiting.view/event/amap_view_7")
        // Latitude grows by id/1000, so id 12 gives 39.912. The name defaults to "P" followed by
        // the id.
        fun area(id: Int, level: Int, name: String? = "P$id") =
            mapOf("id" to id, "name" to name, "latitude" to 39.9 + id / 1000.0, "longitude" to 116.4, "level" to level)
        // Area 13 has no name, so markers stop there. Only 11 and 12 become markers; 13 and the
        // complete area 14 after it do not, yet the call still succeeds.
        assertTrue(dart.send(channel, "addParkingAreas", listOf(area(11, 1), area(12, 5), area(13, 2, null), area(14, 2)))!!.succeeded)
        // markerMap is private, so it is read by reflection; it maps each Marker to its area id
        // and is read live.
        val field = FlutterAMapView::class.java.getDeclaredField("markerMap").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        val markers = field.get(view) as Map<Marker, Int>
        assertEquals(setOf(11, 12), markers.values.toSet())
        val second = markers.entries.first { it.value == 12 }.key
        assertEquals("P12", second.title)
        val icons = FlutterAMapView::class.java.getDeclaredField("icons").apply { isAccessible = true }.get(view) as List<*>
        // The icon follows the level: level 5 gets icons[4] and level 1 gets icons[0], so the
        // index is the level minus one.
        assertEquals(icons[4], second.icons.single())
        assertEquals(icons[0], markers.entries.first { it.value == 11 }.key.icons.single())
        // Clicking a marker sends one event carrying only the area's id.
        view.onMarkerClick(second)
        assertEquals(listOf(mapOf("id" to 12)), events)

        // A second call replaces the earlier markers. Area 14 is kept, area 15 at level 6 ends the
        // list, and so area 16 is dropped too.
        dart.send(channel, "addParkingAreas", listOf(area(14, 2), area(15, 6), area(16, 3)))
        assertEquals(listOf(14), markers.values.toList())
        view.dispose()
    }
}
