/*
 * Registers a native map platform view and a method channel whose handler runs keyword place
 * searches through the AMap POI search service. A "search" call builds a paged query and starts an
 * asynchronous search tied to the registrar's activity. The search listener then answers the Dart
 * side with either a list of place maps or a map holding the failing result code.
 */
package com.live.yiting.plugin

import com.amap.api.services.core.AMapException
import com.amap.api.services.core.PoiItem
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.live.yiting.factory.AMapViewFactory
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.PluginRegistry

class AMapPlugin private constructor(private val registrar: PluginRegistry.Registrar,
                                     private val methodChannel: MethodChannel) : MethodChannel.MethodCallHandler {

    companion object {
        private val METHOD_CHANNEL = "com.live.yiting.view/amap_view/method"
        private val TAG = AMapPlugin::class.java.simpleName

        var instance: AMapPlugin? = null

        /**
         * The view factory and the channel handler are registered under separate names. The
         * handler keeps the registrar so that later searches can reach its activity.
         */
        fun registerWith(registrar: PluginRegistry.Registrar) {
            registrar.platformViewRegistry().registerViewFactory("com.live.yiting.view/amap_view", AMapViewFactory(registrar))
            val methodChannel = MethodChannel(registrar.messenger(), METHOD_CHANNEL)
            methodChannel.setMethodCallHandler(AMapPlugin(registrar, methodChannel))
        }
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "search" -> {
                val keyWord: String? = call.argument("keyWord")
                val code: String? = call.argument("code")
                // Absent paging arguments fall back to defaults. A call with no pageSize or
                // pageNum searches page 1 with 10 results per page.
                val pageSize: Int = call.argument("pageSize") ?: 10
                val pageNum: Int = call.argument("pageNum") ?: 1

                val query = PoiSearch.Query(keyWord, "", code)
                query.pageSize = pageSize
                query.pageNum = pageNum

                val poiSearch = PoiSearch(registrar.activity(), query)
                poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                    override fun onPoiItemSearched(poiItem: PoiItem?, resultCode: Int) {
                    }

                    override fun onPoiSearched(poiResult: PoiResult?, resultCode: Int) {
                        // Any code other than success is passed back as-is
                        if (resultCode == AMapException.CODE_AMAP_SUCCESS) {
                            // If the result or its poi list is null, the reply is an empty list
                            // that is still sent as a success.
                            val items = poiResult?.pois
                            val list = arrayListOf<Map<String, Any?>>()
                            items?.forEach {
                                // Each place becomes a map of plain strings and doubles so the
                                // channel's standard codec can encode it. Latitude and longitude
                                // are taken from the item's point.
                                list.add(mapOf(
                                        "adName" to it.adName,
                                        "title" to it.title,
                                        "snippet" to it.snippet,
                                        "latitude" to it.latLonPoint.latitude,
                                        "longitude" to it.latLonPoint.longitude
                                ))
                            }
                            result.success(list)
                        } else {
                            // The Dart side has to tell the two reply shapes apart: a list on
                            // success, or a map with the key "code" otherwise.
                            result.success(mapOf("code" to resultCode))
                        }
                    }
                })
                // The reply is sent later from the listener callback, so onMethodCall returns
                // before result is used.
                poiSearch.searchPOIAsyn()
            }
            else -> {
                // Every method name other than "search" is reported as not implemented.
                result.notImplemented()
            }
        }
    }
}
