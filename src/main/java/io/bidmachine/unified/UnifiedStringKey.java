/*
 * Concrete String data key that can be used wherever a UnifiedAdKey is expected.
 */
package io.bidmachine.unified;

import io.bidmachine.utils.data.DataKeyBase;

public class UnifiedStringKey extends DataKeyBase<String> implements UnifiedAdKey {
}
