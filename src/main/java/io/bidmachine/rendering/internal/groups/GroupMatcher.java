/*
 * Matches attachment lists against a group name supplied through setGroup.
 */
package io.bidmachine.rendering.internal.groups;

import java.util.List;

public interface GroupMatcher {

    boolean matches(List attachments);

    void setGroup(String group);

}
