/*
 * Declares a tracker's contract. It covers the lifecycle calls start, pause, resume and reset, and
 * the recording of screens, events, errors and sampled timings. It also covers named flags and
 * integer values with minimum, maximum and threshold variants, keyed parameters, labels and tags.
 * Other members show a privacy sheet, set named durations and attach a system component.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.iab.utils.ClickAreaFactory;
import io.bidmachine.rendering.model.EventType;
import io.bidmachine.rendering.model.PrivacySheetParams;
import io.bidmachine.util.SystemComponent;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface EventTracker {

    void onStart();

    void onPause();

    void onResume();

    void onReset();

    void trackScreen(String label);

    /**
     * The Kotlin Function1 is the error callback for this event; its argument and return types are
     * left raw here.
     */
    void trackEvent(String label, EventType type, String cat, List attachments, String name, Function1 onError);

    void trackError(String error);

    void trackTiming(String category, long duration, long interval, float sampleRate);

    void setFlag(String name, boolean value);

    void setIntValue(String name, Integer value);

    void setMinValue(String name, Integer value);

    void setMaxValue(String name, Integer value);

    void setThreshold(String name, Integer value);

    void trackWithFilter(String name, ClickAreaFactory params);

    void addParam(String key, String value);

    void removeParam(String key, String value);

    void addLabel(String key, String value);

    void addTag(String tag);

    void removeTag(String tag);

    void showPrivacySheet(PrivacySheetParams params);

    void setDuration(String name, long durationMs);

    void attachComponent(SystemComponent component);
}
