/*
 * Maps lower-case network names to numeric id strings, filled once when the class loads. Several
 * aliases share one id, so a lookup by either name of a pair gives the same result.
 */
package app.ads.networks;

import java.util.HashMap;

public class NetworkIdRegistry {
    /**
     * The map is public, mutable and not synchronized. Lookups are exact and case-sensitive, so
     * for example "AdMob" returns null while "admob" returns "4".
     */
    public static HashMap<String, String> networkIds;

    static {
        networkIds = new HashMap<>();
        networkIds.put("admob", "4");
        networkIds.put("ad manager", "4");
        networkIds.put("amazon", "59");
        networkIds.put("applovin", "8");
        networkIds.put("bidmachine", "69");
        networkIds.put("bigo", "524");
        networkIds.put("chartboost", "29");
        networkIds.put("fyber", "19");
        // Three names map to 19, so a reverse lookup from an id to a single name is ambiguous.
        networkIds.put("inneractive", "19");
        networkIds.put("dt exchange", "19");
        networkIds.put("inmobi", "80");
        networkIds.put("ironsource", "18");
        networkIds.put("vungle", "7");
        networkIds.put("liftoff", "7");
        networkIds.put("line", "522");
        networkIds.put("facebook", "17");
        networkIds.put("meta", "17");
        networkIds.put("mbridge", "15");
        networkIds.put("mintegral", "15");
        networkIds.put("moloco", "549");
        networkIds.put("mytarget", "33");
        networkIds.put("pangle", "81");
        networkIds.put("pubmatic", "513");
        networkIds.put("reklamup", "70");
        networkIds.put("tradplus", "58");
        networkIds.put("unity", "6");
        networkIds.put("verve", "50");
        networkIds.put("hybid", "50");
        networkIds.put("yandex", "63");
        networkIds.put("zmaticoo", "542");
    }
}
