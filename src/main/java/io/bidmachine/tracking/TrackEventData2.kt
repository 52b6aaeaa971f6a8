/*
 * Collects the data for one tracking event through chained setters: a billable flag, an optional
 * price and network name, and a protobuf Struct of custom fields that is created only when needed.
 * Field values go through TrackingUtils conversion, and values that convert to null are dropped.
 * build() returns the Struct, or null while no fields builder exists.
 */
package io.bidmachine.tracking

import com.google.protobuf.Struct

import io.bidmachine.utils.TrackingUtils

public class TrackEventData2 {

    /**
     * Stays null until a field method runs, so build() can tell an event with no custom fields
     * apart from one with an empty Struct.
     */
    private var fieldsBuilder: Struct.Builder? = null
    private var networkName: String? = null
    private var billable = false
    private var price: Double? = null

    /**
     * Caches the new builder so that later puts add to the same Struct.
     */
    private fun getOrCreateFieldsBuilder(): Struct.Builder {
        var builder = fieldsBuilder
        if (builder == null) {
            builder = Struct.newBuilder()
            fieldsBuilder = builder
        }
        return builder
    }

    public fun setBillable(isBillable: Boolean): TrackEventData2 {
        this.billable = isBillable
        return this
    }

    public fun putString(
        key: String,
        value: String
    ): TrackEventData2 {
        getOrCreateFieldsBuilder().putFields(key, TrackingUtils.stringValue(value))
        return this
    }

    public fun setPrice(price: Double?): TrackEventData2 {
        this.price = price
        return this
    }

    public fun isBillable(): Boolean {
        return billable
    }

    public fun getPrice(): Double? {
        return price
    }

    public fun getNetworkName(): String? {
        return networkName
    }

    public fun setNetworkName(networkName: String?): TrackEventData2 {
        this.networkName = networkName
        return this
    }

    public fun setCustomParams(customParams: Map<String, *>?): TrackEventData2 {
        // Replaces the current builder, discarding every field put before this call.
        fieldsBuilder = TrackingUtils.toStruct(customParams)
        return this
    }

    public fun addCustomParams(customParams: Map<String, Any>?): TrackEventData2 {
        val builder = getOrCreateFieldsBuilder()
        // The builder is created even for a null map, so build() then returns an empty Struct
        // instead of null.
        if (customParams != null) {
            for (entry in customParams.entries) {
                val value = TrackingUtils.toValue(entry.value)
                if (value != null) {
                    builder.putFields(entry.key, value)
                }
            }
        }
        return this
    }

    public fun putParam(key: String, value: Any?): TrackEventData2 {
        val builder = getOrCreateFieldsBuilder()
        val value = TrackingUtils.toValue(value)
        // An unconvertible value is skipped, leaving any earlier field under the same key in
        // place.
        if (value != null) {
            builder.putFields(key, value)
        }
        return this
    }

    public fun build(): Struct? {
        return fieldsBuilder?.build()
    }
}
