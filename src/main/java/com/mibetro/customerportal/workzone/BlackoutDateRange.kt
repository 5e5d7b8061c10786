/*
 * Models one blackout date range of a work zone's settings as an ORMLite row. updateFromJson fills
 * the dates and the two flags from a JSON node. writeToParcel and the ParcelReader constructor
 * carry the same four fields in a fixed order. Neither path sets workZoneSettingsId.
 */
package com.mibetro.customerportal.workzone

import com.mibetro.common.messages.OnlineListDataObject
import com.mibetro.common.serialization.ParcelReader
import com.mibetro.common.serialization.ParcelWriter
import com.mibetro.customerportal.network.json.JsonNodeParser
import com.j256.ormlite.field.DatabaseField

class BlackoutDateRange : OnlineListDataObject {

    /**
     * Indexed column that links the range to its settings row; reading from JSON or from a parcel
     * leaves it at 0.
     */
    @DatabaseField(columnName = WORK_ZONE_SETTINGS_ID_FIELD, index = true)
    var workZoneSettingsId = 0
    @DatabaseField
    var startDate: Long = 0
    @DatabaseField
    var endDate: Long = 0
    @DatabaseField(columnName = APPLIES_TO_STANDARD_WORK_ORDERS_FIELD)
    var appliesToStandardWorkOrders = false
    @DatabaseField(columnName = APPLIES_TO_CRITICAL_WORK_ORDERS_FIELD)
    var appliesToCriticalWorkOrders = false

    override fun updateFromJson(response: JsonNodeParser) {
        startDate = response.getDateWithoutTime("dtStart")
        endDate = response.getDateWithoutTime("dtEnd")
        appliesToStandardWorkOrders = response.getBoolean("appliesToStandardWos")
        appliesToCriticalWorkOrders = response.getBoolean("appliesToCriticalWos")
    }

    override fun writeToParcel(writer: ParcelWriter) {
        writer.writeLong(startDate)
        writer.writeLong(endDate)
        writer.writeBool(appliesToStandardWorkOrders)
        writer.writeBool(appliesToCriticalWorkOrders)
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: two Longs, then two
     * Booleans; reordering either side shifts every later value.
     */
    constructor(reader: ParcelReader) {
        startDate = reader.readLong()
        endDate = reader.readLong()
        appliesToStandardWorkOrders = reader.readBool()
        appliesToCriticalWorkOrders = reader.readBool()
    }

    /**
     * ORMLite builds rows through a no-argument constructor.
     */
    constructor() {}

    companion object {

        const val WORK_ZONE_SETTINGS_ID_FIELD = "workZoneSettingsId"
        const val APPLIES_TO_STANDARD_WORK_ORDERS_FIELD = "appliesToStandardWorkOrders"
        const val APPLIES_TO_CRITICAL_WORK_ORDERS_FIELD = "appliesToCriticalWorkOrders"
    }
}
