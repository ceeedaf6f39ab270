/*
 * Hosts a map inside Flutter and talks to Dart over two channels named with the view id: method
 * calls for lifecycle, location and parking markers, and an event channel for location fixes and
 * marker taps. Construction starts a location client, and the first fix that is not at 0,0 stops
 * it, centres the camera and emits an address event. Parking areas from Dart become markers whose
 * icon is chosen by level, and markerMap links each marker back to its area id for tap events.
 * Dart drives the MapView through resume and pause, and dispose tears down the location client and
 * the map.
 */
package com.live.yiting.factory

import android.content.Context
import android.view.View

import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptor
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CameraPosition
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.live.yiting.model.ParkingArea

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.platform.PlatformView

/**
 * 高德地图
 */
class FlutterAMapView(
    private val id: Int,
    private val context: Context,
    private val messenger: BinaryMessenger
) : PlatformView, MethodChannel.MethodCallHandler,
    EventChannel.StreamHandler, AMapLocationListener, AMap.OnMarkerClickListener {

    /**
     * The id suffix keeps the channels of separate map views apart, and the Dart side must build
     * the same names.
     */
    private val channel = MethodChannel(messenger, "com.live.yiting.view/amap_view_$id")

    private val eventChannel = EventChannel(messenger, "com.live.yiting.view/event/amap_view_$id")

    private val view = MapView(context)

    private val map: AMap = view.map

    private val locationClient: AMapLocationClient = AMapLocationClient(context)

    private val locationClientOption: AMapLocationClientOption = AMapLocationClientOption()

    private val icons: ArrayList<BitmapDescriptor> = arrayListOf()

    /**
     * Stays null until Dart listens, so the ?. calls drop any event emitted before then.
     */
    private var eventSink: EventChannel.EventSink? = null

    /**
     * Keyed by the Marker object that addMarker returns, which is the same object the click
     * listener later receives.
     */
    private val markerMap = hashMapOf<Marker, Int>()

    private val parkingList = arrayListOf<ParkingArea>()

    init {
        channel.setMethodCallHandler(this)
        eventChannel.setStreamHandler(this)
        // MapView needs onCreate before use, and null means no saved state is restored.
        view.onCreate(null)
        map.uiSettings.isMyLocationButtonEnabled = true
        map.isMyLocationEnabled = true
        val myLocationStyle = MyLocationStyle()
        // The location dot refreshes every 1000 ms and rotates with the heading without recentring
        // the camera, so camera moves come only from onLocationChanged.
        myLocationStyle.interval(1000)
        myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER)
        map.myLocationStyle = myLocationStyle
        locationClient.setLocationListener(this)
        locationClientOption.isNeedAddress = true
        locationClientOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        // Fixes arrive every 2000 ms in high-accuracy mode with addresses, until onLocationChanged
        // stops the client.
        locationClientOption.interval = 2000
        locationClient.setLocationOption(locationClientOption)
        locationClient.startLocation()
        map.setOnMarkerClickListener(this)
        // Order matters here: icons[level - 1] maps level 1 to the first asset and level 5 to the
        // last.
        icons.add(BitmapDescriptorFactory.fromAsset("flutter_assets/assets/images/main/levelOne.png"))
        icons.add(BitmapDescriptorFactory.fromAsset("flutter_assets/assets/images/main/levelTwo.png"))
        icons.add(BitmapDescriptorFactory.fromAsset("flutter_assets/assets/images/main/levelThree.png"))
        icons.add(BitmapDescriptorFactory.fromAsset("flutter_assets/assets/images/main/levelFour.png"))
        icons.add(BitmapDescriptorFactory.fromAsset("flutter_assets/assets/images/main/levelFive.png"))
    }

    override fun getView(): View {
        return view
    }

    /**
     * Stops location updates before destroying the client, then destroys the map view.
     */
    override fun dispose() {
        locationClient.stopLocation()
        locationClient.onDestroy()
        view.onDestroy()
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Each handled command replies success(null) after its work, while unknown methods return
        // notImplemented and skip that reply. getMyLocation restarts the client, so the next
        // usable fix recentres the camera and emits again.
        when (call.method) {
            "resume" -> view.onResume()
            "pause" -> view.onPause()
            "addParkingAreas" -> {
                // Clearing comes before the type check, so arguments that are not a List leave the
                // map with no markers.
                map.clear()
                val arguments = call.arguments
                if (arguments is List<*>) {
                    addParkingAreas(arguments)
                }
            }
            "getMyLocation" -> locationClient.startLocation()
            else -> return result.notImplemented()
        }
        result.success(null)
    }

    override fun onListen(arguments: Any?, events: EventChannel.EventSink?) {
        // onCancel leaves this sink set.
        eventSink = events
    }

    override fun onCancel(arguments: Any?) {

    }

    override fun onMarkerClick(clickedMarker: Marker?): Boolean {
        // A marker missing from markerMap sends a null id. Returning true consumes the click, so
        // the map's default marker behaviour does not run.
        eventSink?.success(mapOf("id" to markerMap[clickedMarker]))
        return true
    }

    override fun onLocationChanged(location: AMapLocation?) {
        // Only a fix at exactly 0,0 is rejected, and the client keeps running after it. For
        // example, latitude 0.0 with longitude 120.1 still passes.
        if (location != null && (location.latitude != 0.0 || location.longitude != 0.0)) {
            // Stopping here makes each start a one-shot locate.
            locationClient.stopLocation()
            // Centres on the fix at zoom 16 with tilt 0 and bearing 0.
            map.moveCamera(
                CameraUpdateFactory.newCameraPosition(
                    CameraPosition(
                        LatLng(
                            location.latitude,
                            location.longitude
                        ),
                        16f,
                        0f,
                        0f
                    )
                )
            )
            eventSink?.success(
                mapOf(
                    "city" to location.city,
                    "address" to location.address,
                    "latitude" to location.latitude,
                    "longitude" to location.longitude,
                    "code" to location.cityCode
                )
            )
        }
    }

    // Stops at the first area that is incomplete or has an unknown level
    private fun addParkingAreas(list: List<*>) {
        // Both collections are rebuilt from scratch on each call.
        markerMap.clear()
        parkingList.clear()
        for (item in list) {
            if (item is Map<*, *>) {
                val area = ParkingArea.fromMap(item)
                parkingList.add(area)
                if (area.id == null || area.name == null || area.longitude == null || area.latitude == null) break
                // With five icons, levels 1 to 5 are drawn. For levels [2, 6, 1], the first area
                // gets icons[1], the 6 ends the loop, and the 1 is never drawn.
                if (area.level == null || area.level < 1 || area.level > icons.size) break
                val latLng = LatLng(area.latitude, area.longitude)
                val markerOptions = MarkerOptions()
                markerOptions.position(latLng)
                markerOptions.title(area.name)
                markerOptions.icon(icons[area.level - 1])
                markerOptions.isFlat = true
                markerMap[map.addMarker(markerOptions)] = area.id
            }
        }
    }
}
