/*
 * Tests whether a list of attachments meets an event-matching condition.
 */
package io.bidmachine.rendering.internal.event;

import java.util.List;

public interface EventFilter {

    boolean matches(List attachments);

}
