package com.moloco.sdk.acm.eventprocessing

import com.moloco.sdk.acm.db.EventEntity
import com.moloco.sdk.acm.services.TimeProviderService

/**
 * Class responsible for determining if an event is too old to be processed.
 *
 * @param  timeProviderService  Service returning the current time
 * @param  maxAgeSeconds  Maximum age of event in seconds
 *
 */
internal class EventExpiryChecker(
    private val timeProviderService: TimeProviderService,
    private val maxAgeSeconds: Long,
) {

    /**
     * Returns true if the given event is too old to be processed.
     *
     * @param  eventEntity  The event to check
     */
    fun isExpired(eventEntity: EventEntity): Boolean {
        // Current time minus the event timestamp, both treated as milliseconds.
        val eventAge = timeProviderService() - eventEntity.timestamp
        // Seconds are converted to milliseconds, e.g. 60 seconds gives 60000.
        val threshold = maxAgeSeconds * 1000

        // An event exactly at the limit already counts as expired.
        return eventAge >= threshold
    }
}
