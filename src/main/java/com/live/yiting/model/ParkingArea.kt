/*
 * Holds one parking area record with every field nullable, and builds one from an untyped map
 * keyed by the property names.
 */
package com.live.yiting.model

data class ParkingArea(
    val id: Int?,
    val regId: Int?,
    val name: String?,
    val address: String?,
    val provincialUrbanArea: String?,
    val longitude: Double?,
    val latitude: Double?,
    val sumParking: Int?,
    val emptyParking: Int?,
    val ruleId: Int?,
    val appointmentRuleId: Int?,
    val createTime: String?,
    val del: Int?,
    val level: Int?
) {
    companion object {
        /**
         * Each entry is read by its property name and cast to the declared type. A missing key or
         * a null value gives null. A value of another runtime type, such as a Long under "id" or
         * an Int under "longitude", throws ClassCastException.
         */
        fun fromMap(map: Map<*, *>): ParkingArea {
            return ParkingArea(
                map["id"] as Int?,
                map["regId"] as Int?,
                map["name"] as String?,
                map["address"] as String?,
                map["provincialUrbanArea"] as String?,
                map["longitude"] as Double?,
                map["latitude"] as Double?,
                map["sumParking"] as Int?,
                map["emptyParking"] as Int?,
                map["ruleId"] as Int?,
                map["appointmentRuleId"] as Int?,
                map["createTime"] as String?,
                map["del"] as Int?,
                map["level"] as Int?
            )
        }
    }
}
