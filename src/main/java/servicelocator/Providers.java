package servicelocator;

/**
 * The start's registration of the providers the SDK implements (called from UserApp.onCreate).
 */
public final class Providers {
    private Providers() {
    }

    public static void register(ServiceLocator locator) {
        locator.register(com.common.route.account.AccountLoginProvider.class, new app.login.AccountLoginProviderImpl());
        locator.register(com.common.account.view.LoginViewCallback.class, new app.login.LoginViewProviderImpl());
    }
}
