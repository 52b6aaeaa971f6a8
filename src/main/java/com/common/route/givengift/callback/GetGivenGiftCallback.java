/*
 * Receives the queried given gifts, each one as a map of string fields.
 */
package com.common.route.givengift.callback;

import java.util.List;
import java.util.Map;

public interface GetGivenGiftCallback {
    void onGivenGiftCallback(List<Map<String, String>> gifts);
}
