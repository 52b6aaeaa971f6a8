/*
 * Static no-op fallbacks for AccountLoginProvider's optional calls; each takes the provider and
 * ignores it, so calling any of them has no effect.
 */
package app.route;

import com.common.route.account.AccountLoginProvider;

/**
 * Defaults of AccountLoginProvider's optional members: they do nothing.
 */
public final class LoginProviderDefaults {
    private LoginProviderDefaults() {
    }

    public static void forceLogin(AccountLoginProvider provider) {
    }

    public static void removeInterruptView(AccountLoginProvider provider) {
    }

    public static void serverLoginThirdSDK(AccountLoginProvider provider) {
    }
}
