/*
 * Marks a DataKey holding a String as a key for unified ads.
 */
package io.bidmachine.unified;

import io.bidmachine.utils.data.DataKey;

public interface UnifiedAdKey extends DataKey<String> {

}
