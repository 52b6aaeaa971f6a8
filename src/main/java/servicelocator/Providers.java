package servicelocator;

/**
 * The start's registration of the providers the SDK implements (called from UserApp.onCreate).
 */
public final class Providers {
    private Providers() {
    }

    public static void register(ServiceLocator locator) {
        locator.register(com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider.class, new com.synovan.adapters.MaxFetcherUtilAdapter());
    }
}
