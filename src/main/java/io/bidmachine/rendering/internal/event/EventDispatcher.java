/*
 * Declares how typed events for a tracked object are dispatched, either with extra arguments or
 * with a URL, attachments and an error callback.
 */
package io.bidmachine.rendering.internal.event;

import io.bidmachine.rendering.model.EventType;
import io.bidmachine.rendering.model.TrackedObject;

import java.util.List;

import kotlin.jvm.functions.Function1;

public interface EventDispatcher {

    void dispatch(EventType type, TrackedObject object, Object... args);

    void dispatchWithCallback(TrackedObject object, EventType type, String url, List attachments, Function1 onError);
}
