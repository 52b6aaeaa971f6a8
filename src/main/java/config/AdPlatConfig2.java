package config;

/**
 * One platform of a zone as the ad config gives it: the platform id (a 5-digit id is a sub-id of
 * the 3-digit one, platId / 100), its ids ("appId,placementId,..."), its price share and floor.
 */
public class AdPlatConfig2 {
    public int platId;
    public int platType;
    public String adIdVals = "";
    public double sharePercent = 1;
    public double percent = 1;
    public double price;
    public int ensure;
    /** The floor MAX is to meet for this platform (0: none). */
    public double maxFloorPrice;
}
