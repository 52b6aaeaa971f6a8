package servicelocator;

/**
 * The start's registration of the providers the SDK implements (called from UserApp.onCreate).
 */
public final class Providers {
    private Providers() {
    }

    public static void register(ServiceLocator locator) {
        locator.register(com.common.route.upgrade.InAppUpgradeProvider.class, new apm.bugly.InAppUpgradeImpl());
        locator.register(com.common.route.announcement.AnnouncementProvider.class, new apm.bugly.AnnouncementImpl());
        locator.register(com.common.route.other.GoogleGameServiceProvider.class, new app.gameservice.GoogleGameServiceProxy());
        locator.register(com.common.common.managers.GoogleAssetDeliveryManager.class, new com.weltaria.assetdelivery.GoogleAssetDeliveryManagerImp());
        locator.register(com.common.route.privacy.GDPRProvider.class, new consent.UmpGdprProvider());
    }
}
