/*
 * Fills the ServiceLocator with the implementation of each route interface the app provides. Each
 * line builds its implementation when register() runs, except the attribution provider, which
 * passes its shared getInstance() object. ServiceLocator appends to a list per interface, so order
 * matters: getService() returns the first entry of a list and getServices() returns the whole list
 * in this order. Only the login adapter interface gets more than one entry.
 */
package servicelocator;

/**
 * The start's registration of the providers the SDK implements (called from UserApp.onCreate).
 */
public final class Providers {
    private Providers() {
    }

    /**
     * Every call appends again, so a second call would list each provider twice; getService()
     * would still return the first one.
     */
    public static void register(ServiceLocator locator) {
        locator.register(com.common.route.oss.OSSProvider.class, new app.sdk.bridge.OssImpl());
        locator.register(com.common.route.qrcode.QRCodeProvider.class, new app.sdk.bridge.QrCodeImpl());
        locator.register(com.common.route.shortcut.ShortcutProvider.class, new app.sdk.bridge.ShortcutImpl());
        locator.register(com.common.route.miit.MiitProvider.class, new app.sdk.bridge.MiitImpl());
        locator.register(com.common.route.privacy.PrivacyRecallProvider.class, new app.sdk.bridge.PrivacyRecallImpl());
        locator.register(com.common.route.privacy.PrivacyBaseProvider.class, new app.privacy.PrivacyImpl());
        locator.register(com.common.route.givengift.GivenGiftProvider.class, new app.sdk.bridge.GivenGiftImpl());
        locator.register(com.common.route.ranklist.RankListProvider.class, new rank.RankListImpl());
        locator.register(com.common.route.photopick.PhotoPickProvider.class, new app.statistics.PhotoPickImpl());
        locator.register(com.common.route.statistic.firebase.FCMProvider.class, new app.statistics.FcmImpl());
        locator.register(com.common.route.upgrade.InAppUpgradeProvider.class, new apm.bugly.InAppUpgradeImpl());
        locator.register(com.common.route.announcement.AnnouncementProvider.class, new apm.bugly.AnnouncementImpl());
        locator.register(com.common.route.other.GoogleGameServiceProvider.class, new app.gameservice.GoogleGameServiceProxy());
        // The key here is a manager class rather than a route provider interface, and lookups must
        // use that same class.
        locator.register(com.common.common.managers.GoogleAssetDeliveryManager.class, new com.weltaria.assetdelivery.GoogleAssetDeliveryManagerImp());
        locator.register(com.common.route.privacy.GDPRProvider.class, new consent.UmpGdprProvider());
        locator.register(com.common.route.account.AccountLoginProvider.class, new app.login.AccountLoginProviderImpl());
        locator.register(com.common.account.view.LoginViewCallback.class, new app.login.LoginViewProviderImpl());
        locator.register(com.common.route.statistic.bugly.BuglyProvider.class, new apm.bugly.BuglyApmProvider());
        // Registers an existing shared instance, so code that calls getInstance() directly and
        // code that asks the locator get the same object.
        locator.register(com.common.route.statistic.af.AppsFlyerProvider.class, apm.bugly.AppsFlyerProvider2.getInstance());
        locator.register(com.common.route.statistic.firebase.FirebaseProvider.class, new apm.bugly.FirebaseReporter());
        locator.register(com.common.route.gaid.GaidProvider.class, new apm.bugly.GaidImpl());
        locator.register(com.common.route.ads.maxfetcherutil.MaxFetcherUtilProvider.class, new com.synovan.adapters.MaxFetcherUtilAdapter());
        // Three adapters share this key, and getServices() returns them in this order: two channel
        // adapters that differ by login format, then the game service adapter. getService()
        // returns only the first channel adapter.
        locator.register(com.common.account.adapter.AbstractLoginAdapter.class, new com.common.account.adapter.ChannelLoginAdapter(com.common.account.utils.LoginFormat.GOOGLE));
        locator.register(com.common.account.adapter.AbstractLoginAdapter.class, new com.common.account.adapter.ChannelLoginAdapter(com.common.account.utils.LoginFormat.FB));
        locator.register(com.common.account.adapter.AbstractLoginAdapter.class, new com.common.account.adapter.GameServiceLoginAdapter());
    }
}
