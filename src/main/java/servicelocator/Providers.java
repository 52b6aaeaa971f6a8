package servicelocator;

/**
 * The start's registration of the providers the SDK implements (called from UserApp.onCreate).
 */
public final class Providers {
    private Providers() {
    }

    public static void register(ServiceLocator locator) {
        locator.register(com.common.route.statistic.bugly.BuglyProvider.class, new apm.bugly.BuglyApmProvider());
        locator.register(com.common.route.statistic.af.AppsFlyerProvider.class, apm.bugly.AppsFlyerProvider2.getInstance());
        locator.register(com.common.route.statistic.firebase.FirebaseProvider.class, new apm.bugly.FirebaseReporter());
        locator.register(com.common.route.gaid.GaidProvider.class, new apm.bugly.GaidImpl());
    }
}
