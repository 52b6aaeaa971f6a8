package config;

/**
 * The virtual ids a mediation network reports an ad under: its platform, zone platform and id,
 * and whether it came by bidding (1).
 */
public class VirIdsInfo {
    public int bidding;
    public int platformId;
    public int adzPlat;
    public String virId = "";
}
