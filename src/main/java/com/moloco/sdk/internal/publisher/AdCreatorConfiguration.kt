/*
 * Maps every AdType to a timeout: 5 seconds for banner and MREC formats, 15 for full-screen and
 * native ones, plus a 5-second default.
 */
package com.moloco.sdk.internal.publisher

import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds

internal data class AdCreatorConfiguration(
    val adTimeouts: Map<AdType, Duration> = AdType.values().associateWith {
        /**
         * This when is used as a value, so it must cover every AdType; a new enum value will not
         * compile until it is given a timeout here.
         */
        when (it) {
            AdType.BANNER, AdType.BANNER_TABLET, AdType.MREC -> 5.seconds
            AdType.INTERSTITIAL, AdType.REWARDED, AdType.NATIVE_BANNER, AdType.NATIVE_AD_MEDIATION -> 15.seconds
        }
    },
    val defaultTimeoutDuration: Duration = 5.seconds
)
