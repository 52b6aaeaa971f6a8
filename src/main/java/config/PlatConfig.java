package config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One ad zone as the ad config gives it: its code and ad type, its platforms in request order and
 * the zone's settings. The one zone type of every ad base (banner, interstitial, video, splash,
 * native).
 */
public class PlatConfig {
    public static final int ADZ_TYPE_BANNER = 0;
    public static final int ADZ_TYPE_INTERSTITIAL = 1;
    public static final int ADZ_TYPE_SPLASH = 2;
    public static final int ADZ_TYPE_NATIVE = 3;
    public static final int ADZ_TYPE_VIDEO = 4;

    public String adzId = "";
    public String adzCode = "";
    public int adzType;
    /** Request timeout of each platform, in seconds (0: the base's default). */
    public int reqOutTime;
    /** Seconds between two interstitials of this zone. */
    public int interval;
    /** Seconds before a splash can be skipped. */
    public int skipOutTime;
    public int closeBtn;
    public int bannerType;
    public int reqOpzRule;
    /** The zone's Amazon ids ("pid,slot"), when Amazon bids on it. */
    public String amazonIds = "";
    public String setId = "";
    public String flowGroupId = "";
    public String rotaId = "";
    public Map<String, String> customParams = new HashMap<>();
    public Map<String, Double> priceFilterMap = new HashMap<>();
    public List<AdPlatConfig2> adPlatDistribConfigs = new ArrayList<>();
}
