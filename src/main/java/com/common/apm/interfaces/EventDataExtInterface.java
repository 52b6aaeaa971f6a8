package com.common.apm.interfaces;

import android.util.ArrayMap;

/** The host's parameters added to every APM event (device, game state, extras). */
public interface EventDataExtInterface {
    ArrayMap getEventParams();
}
