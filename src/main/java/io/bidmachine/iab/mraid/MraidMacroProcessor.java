/*
 * Contract for checking values against supported parameters, testing whether a value is blank, and
 * expanding macros in strings.
 */
package io.bidmachine.iab.mraid;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

public interface MraidMacroProcessor {
    boolean matchesParams(@NonNull String value, @NonNull Map<String, String> supportedParams);

    boolean isBlank(@Nullable String value);

    @NonNull
    String resolveMacros(@NonNull String string);
}
