/*
 * A plain mutable holder: every setter stores its value and returns this, so an adapter can chain
 * calls, and every getter returns the field as stored. String fields start empty, numbers at 0 and
 * the flag false, so an unset field reads as empty or zero rather than null. Nothing is checked: a
 * setter accepts null, and a later call replaces an earlier value.
 */
package bidding;

/**
 * One server-side or client-side bid request of an adapter: what the bid is for (ids, ad type,
 * token of the network's SDK, floor). Built fluently by the adapter's preLoadBid; the core sends
 * it on to the bidder.
 */
public class BidRequest {
    /**
     * The empty default means the getter returns null only if null was set explicitly.
     */
    private String appId = "";
    private String placementId = "";
    private String idVal = "";
    private String platId = "";
    private String adzTag = "";
    private int materialType;
    private int instl;
    private String token = "";
    private String sdkVer = "";
    private String zKey = "";
    private int adzType;
    private int openRtb;
    private boolean s2s_return_floor_price;
    /**
     * 0 means no floor was set; BidFloorHelper sets it only when the chosen floor is above 0, for
     * example a custom "bidfloor" of "0.5" beating a configured 0.2.
     */
    private double bidFloor;
    /**
     * Stays empty while there is no floor; BidFloorHelper writes USD together with the floor.
     */
    private String bidFloorCur = "";

    public BidRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public BidRequest setPlacementId(String placementId) {
        this.placementId = placementId;
        return this;
    }

    public String getPlacementId() {
        return placementId;
    }

    public BidRequest setIdVal(String idVal) {
        this.idVal = idVal;
        return this;
    }

    public String getIdVal() {
        return idVal;
    }

    public BidRequest setPlatId(String platId) {
        this.platId = platId;
        return this;
    }

    public String getPlatId() {
        return platId;
    }

    public BidRequest setAdzTag(String adzTag) {
        this.adzTag = adzTag;
        return this;
    }

    public String getAdzTag() {
        return adzTag;
    }

    public BidRequest setMaterialType(int materialType) {
        this.materialType = materialType;
        return this;
    }

    public int getMaterialType() {
        return materialType;
    }

    public BidRequest setInstl(int instl) {
        this.instl = instl;
        return this;
    }

    public int getInstl() {
        return instl;
    }

    public BidRequest setToken(String token) {
        this.token = token;
        return this;
    }

    public String getToken() {
        return token;
    }

    public BidRequest setSdkVer(String sdkVer) {
        this.sdkVer = sdkVer;
        return this;
    }

    public String getSdkVer() {
        return sdkVer;
    }

    /**
     * The accessor names keep the field's lowercase z, so callers must use setzKey and getzKey.
     */
    public BidRequest setzKey(String zKey) {
        this.zKey = zKey;
        return this;
    }

    public String getzKey() {
        return zKey;
    }

    public BidRequest setAdzType(int adzType) {
        this.adzType = adzType;
        return this;
    }

    public int getAdzType() {
        return adzType;
    }

    public BidRequest setOpenRtb(int openRtb) {
        this.openRtb = openRtb;
        return this;
    }

    public int getOpenRtb() {
        return openRtb;
    }

    public BidRequest setS2s_return_floor_price(boolean s2s_return_floor_price) {
        this.s2s_return_floor_price = s2s_return_floor_price;
        return this;
    }

    public boolean isS2s_return_floor_price() {
        return s2s_return_floor_price;
    }

    /**
     * No range check is made, so zero or a negative floor is stored as given; BidFloorHelper
     * filters for floor > 0 before calling.
     */
    public BidRequest setBidFloor(double bidFloor) {
        this.bidFloor = bidFloor;
        return this;
    }

    public double getBidFloor() {
        return bidFloor;
    }

    public BidRequest setBidFloorCur(String bidFloorCur) {
        this.bidFloorCur = bidFloorCur;
        return this;
    }

    public String getBidFloorCur() {
        return bidFloorCur;
    }
}
