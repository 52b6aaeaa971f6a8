/*
 * Abstract base that holds a required UnifiedAdKey, set once at construction.
 */
package io.bidmachine.unified;

import androidx.annotation.NonNull;

public abstract class BaseUnifiedKeyHolder {

    @NonNull
    private final UnifiedAdKey key;

    public BaseUnifiedKeyHolder(@NonNull UnifiedAdKey key) {
        this.key = key;
    }
}
