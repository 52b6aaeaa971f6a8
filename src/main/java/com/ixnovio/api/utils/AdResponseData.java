/*
 * Holds the values of one ad response as a plain mutable holder: other code fills it through the
 * setters, later code reads the same values back through the getters, and toString dumps every
 * field for logging. No method checks or converts its input. Each setter stores the given value or
 * reference as is, and each getter returns the field unchanged, except getVideoVaildTiem, which
 * unboxes. Defaults come from two places: field initializers set the text fields, and the
 * constructor sets the flag fields. Nothing synchronizes access, so reads and writes from
 * different threads need coordination outside this class.
 */
package com.ixnovio.api.utils;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;

/**
 * 广告响应数据
 */
public class AdResponseData {
    /**
     * These text fields start as non-null values, so a reader gets "" rather than null until a
     * setter passes null in. The setters do not reject null.
     */
    private String                  url = "";               // 广告跳转url
    private String                  logoUrl = "";           // 广告logo url
    /**
     * Starts as the string "1" and is only stored, returned and printed. No code here maps it to
     * other values.
     */
    private String                  adType = "1";           // 广告类型
    /**
     * Map fields start null and are never created here. setUrlAction and the other map setters
     * keep the caller's own map, so later changes to that map show through the getter.
     */
    private Map<String, Object>     urlAction;
    private Map<String, Object>     tracking;               // 追踪数据
    private Map<String, Object>     DLtracking;             // 下载追踪数据
    private String                  Title = "";             // 广告标题
    private String                  Subhead = "";           // 广告副标题
    private String                  Text = "";              // 文案
    private String                  actionType = "";
    /**
     * The default is white in "#FFFFFF" form. It is kept as text and never parsed here, so a
     * malformed value passes through unchanged.
     */
    private String                  bgcolor = "#FFFFFF";    // 背景色
    /**
     * Starts at 5000 until setCountDown replaces it. No range is enforced, so zero or negative
     * values are stored and returned as given.
     */
    private int                     countDown = 5000;       // 倒计时
    /**
     * Kept as a string, so any comparison of versions is up to the caller; it starts as "0".
     */
    private String                  cfgVer = "0";           // 配置版本号
    private String                  iconUrl = "";           // 图标url
    private String                  htmlUrl = "";           // html文件地址
    /**
     * The constructor gives these Boolean wrapper flags false or true, so their getters return
     * non-null until a caller passes null to a setter. Unboxing that null in a condition throws
     * NullPointerException.
     */
    private Boolean                 hiddenCountDown;        // 是否隐藏倒计时
    private Boolean                 isClickClose;           // 点击后关闭广告
    private Boolean                 isShowWebView;          // 是否使用web显示
    private Boolean                 isShowCloseButton;      // 是否显示关闭按钮
    private Boolean                 isDeBug;                // 是否debug模式
    /**
     * Primitive fields without an initializer start at 0 or false, except those the constructor
     * sets.
     */
    private int                     closeType;              // 关闭按钮类型
    /**
     * Set true by the constructor, so a fresh object reports that a click should send a new fetch
     * request.
     */
    private boolean                 clickRquestNext;        // 点击后，是否发送拉取请求
    /**
     * Explicitly null from the constructor and kept separate from adDeepLinkList. Setting one
     * never touches the other.
     */
    private String                  adDeepLink;             // 广告deeplink
    private List<String>            adDeepLinkList;         // 广告deeplink列表
    private boolean                 showDownloadConfirm;    // 显示下载确认对话框
    private int                     clickPositionType;      // 广告点击位置类型
    private String                  downloadPackageName;    // 下载APK的包名
    /**
     * Stays false until setApiResponse(true) is called. Within this class only getApiResponse and
     * toString read it.
     */
    private boolean                 mApiResponse;           // API响应标志
    /**
     * Fields from id through iconView have no defaults, so Strings and Bitmaps read as null, and
     * ints read as 0, until set.
     */
    private String                  id;
    private int                     gameId;
    private String                  pkg;
    private String                  img;
    private String                  subImg;
    private String                  icon;
    private String                  atu;
    private String                  dl;
    private int                     att;
    private int                     ratio;
    private int                     width;                  // 广告位宽
    private int                     height;                 // 广告位高
    private int                     closeBtnWdith;          // 关闭按钮宽
    private int                     closeBtnHeight;         // 关闭按钮高
    /**
     * Bitmaps decoded elsewhere are held by reference. This class never copies or recycles them.
     */
    private Bitmap                  imgView;
    private Bitmap                  subImgView;
    private Bitmap                  iconView;
    private String                  mPositionType;
    private String                  mAtuFileName;           // atu文件名
    /**
     * The constructor sets this to false and setIsVideoAd takes a primitive, so this Boolean never
     * becomes null and unboxing getIsVideoAd's result cannot throw.
     */
    private Boolean                 mIsVideoAd;
    private List<Map<String, Object>>mVideoCad;
    private String                  mVideoDelivery;
    private int                     mVideoKeep;
    private int                     mVideoFormat;
    private int                     mVideoVdura;            // 视频时长
    private String                  mVideoHs;
    /**
     * This wrapper Long has no default, so it is null until setVideoVaildTime is called, which
     * matters for getVideoVaildTiem below.
     */
    private Long                    mVideoVaildTime;
    private String                  mVideoVurl;             // 视频地址
    private String                  mVideoPgt;
    private String                  mVideoPgty;
    private Map<String, Object>     mVideoPgtd;
    private Map<String, Object>     mVideoEvt;
    private int                     mAdapterID;
    private String                  playResUrl;
    private int                     clickBtnRedirectStore;
    private int                     clickBtnDelay;
    private boolean                 promotionInstalledApp;
    private boolean                 embeddedDownload;

    /**
     * The constructor only sets flags and a few fields; everything else keeps its initializer
     * value. A fresh object has isShowWebView, clickRquestNext and promotionInstalledApp true, all
     * other flags false, closeType and clickPositionType 0, adDeepLink null and
     * downloadPackageName "".
     */
    public AdResponseData () {
        this.hiddenCountDown = false;
        this.isClickClose = false;
        this.isShowWebView = true;
        this.isShowCloseButton = false;
        this.isDeBug = false;
        this.closeType = 0;
        this.clickRquestNext = true;
        this.adDeepLink = null;
        this.showDownloadConfirm = false;
        this.clickPositionType = 0;
        // Replaces the null default, so getDownloadPackageName returns "" on a fresh object.
        this.downloadPackageName = "";
        mApiResponse = false;
        mIsVideoAd = false;
        promotionInstalledApp = true;
        embeddedDownload = false;
    }

    /**
     * Returns "" on a fresh object because of the field initializer, not null.
     */
    public String getUrl () {
        return url;
    }

    public String getLogoUrl () { return logoUrl; }

    public String getAdType() {
        return adType;
    }

    public Map<String, Object> getUrlAction() {
        return urlAction;
    }

    public Map<String, Object> getTracking() {
        return tracking;
    }

    public Map<String, Object> getDLtracking() {
        return DLtracking;
    }

    public String getTitle() {
        return Title;
    }

    public String getSubhead() {
        return Subhead;
    }

    public String getText() {
        return Text;
    }

    public String getActionType() {
        return actionType;
    }

    public String getBgcolor() {
        return bgcolor;
    }

    /**
     * Returns 5000 on a fresh object. It returns whatever int was last set, with no clamping.
     */
    public int getCountDown() {
        return countDown;
    }

    public String getCfgVer() {
        return cfgVer;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public Boolean getHiddenCountDown() {
        return hiddenCountDown;
    }

    public Boolean getIsClickClose() {
        return isClickClose;
    }

    public Boolean getIsShowWebView() {
        return isShowWebView;
    }

    public Boolean getIsShowCloseButton() {
        return isShowCloseButton;
    }

    /**
     * Returns false on a fresh object, but null if setIsDeBug(null) was called, so callers that
     * unbox it should expect that case.
     */
    public Boolean getIsDeBug() { return isDeBug; }

    public int getCloseType() { return closeType; }

    /**
     * Accessor names follow the field spellings (Rquest, Wdith, Vaild, Tiem, lowercase subImg), so
     * callers must use these exact names.
     */
    public boolean isClickRquestNext() { return clickRquestNext; }

    public String getAdDeepLink() { return adDeepLink; }

    public List<String> getAdDeepLinkList() { return adDeepLinkList; }

    public boolean isShowDownloadConfirm() { return showDownloadConfirm; }

    public int getClickPositionType() {
        return clickPositionType;
    }

    public String getDownloadPackageName() {
        return downloadPackageName;
    }

    /**
     * Returns the primitive flag, so it is false rather than null when never set.
     */
    public boolean getApiResponse() { return mApiResponse; }

    /**
     * Returns 0 when setAdapterID was never called.
     */
    public int getAdapterId() { return mAdapterID; }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setUrlAction(Map<String, Object> urlAction) {
        this.urlAction = urlAction;
    }

    public void setTracking(Map<String, Object> tracking) {
        this.tracking = tracking;
    }

    public void setDLtracking(Map<String, Object> dLtracking) {
        this.DLtracking = dLtracking;
    }

    public void setTitle(String title) {
        this.Title = title;
    }

    public void setSubhead(String subhead) {
        this.Subhead = subhead;
    }

    public void setText(String text) {
        this.Text = text;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public void setCountDown(int countDown) {
        this.countDown = countDown;
    }

    public void setCfgVer(String cfgVer) {
        this.cfgVer = cfgVer;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setHtmlUrl(String htmlUrl) {
        this.htmlUrl = htmlUrl;
    }

    /**
     * Accepts null, which replaces the constructor's false and reaches callers of
     * getHiddenCountDown.
     */
    public void setHiddenCountDown(Boolean hiddenCountDown) {
        this.hiddenCountDown = hiddenCountDown;
    }

    public void setIsClickClose(Boolean isClickClose) {
        this.isClickClose = isClickClose;
    }

    public void setIsShowWebView(Boolean isShowWebView) {
        this.isShowWebView = isShowWebView;
    }

    public void setIsShowCloseButton(Boolean isShowCloseButton) {
        this.isShowCloseButton = isShowCloseButton;
    }

    public void setIsDeBug(Boolean isDeBug) {this.isDeBug = isDeBug;}

    public void setCloseType(int closeType) { this.closeType = closeType; }

    public void setClickRquestNext(boolean clickRquestNext) { this.clickRquestNext = clickRquestNext; }

    /**
     * Passing null clears the single deep link. The list stored through setAdDeepLinkList is
     * unaffected.
     */
    public void setAdDeepLink(String adDeepLink) { this.adDeepLink = adDeepLink; }

    public void setAdDeepLinkList(List<String> adDeepLinkList) { this.adDeepLinkList = adDeepLinkList; }

    public void setShowDownloadConfirm(boolean showDownloadConfirm) { this.showDownloadConfirm = showDownloadConfirm; }

    public void setClickPositionType(int clickPositionType) {
        this.clickPositionType = clickPositionType;
    }

    /**
     * 广告对应包名
     * @param pkgName 包名
     */
    public void setDownloadPackageName(String pkgName) {this.downloadPackageName = pkgName;}

    /**
     * 设置API请求标志位
     * @param apiResponse 标志位
     */
    public void setApiResponse(boolean apiResponse) {
        // Only stores the flag; no other field changes with it.
        this.mApiResponse = apiResponse;
    }

    /**
     * 设置广告控制ID
     * @param id 控制ID
     */
    public void setAdapterID(int id) {
        // Writes mAdapterID, which is separate from the String id set by setId.
        this.mAdapterID = id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setsubImg (String subImg) {
        this.subImg = subImg;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setAtu(String atu) {
        this.atu = atu;
    }

    public void setDl(String dl) {
        this.dl = dl;
    }

    public void setAtt(int att) {
        this.att = att;
    }

    /**
     * The value is stored without checks, and width and height are not derived from it here.
     */
    public void setRatio(int ratio) {
        this.ratio = ratio;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCloseBtnWdith(int closeBtnWdith) { this.closeBtnWdith = closeBtnWdith; }

    public void setCloseBtnHeight(int closeBtnHeight) { this.closeBtnHeight = closeBtnHeight; }

    /**
     * Keeps the given Bitmap reference. Replacing it does not recycle the old one.
     */
    public void setImgView(Bitmap imgView) {
        this.imgView = imgView;
    }

    public void setsubImgView(Bitmap subImgView) { this.subImgView = subImgView; }

    public void setIconView(Bitmap iconView) {
        this.iconView = iconView;
    }

    public void setPositionType(String type) {
        mPositionType = type;
    }

    public String getPositionType() {
        return mPositionType;
    }

    public void setAtuFileName(String atuFileName) { mAtuFileName = atuFileName; }

    public String getAtuFileName() { return mAtuFileName; }

    /**
     * The primitive argument is autoboxed, so mIsVideoAd stays non-null.
     */
    public void setIsVideoAd(boolean is) { mIsVideoAd = is; }

    public Boolean getIsVideoAd() { return mIsVideoAd; }
    /**
     * The matching getter is named getVideoCadType, and it returns the same list reference that
     * was stored.
     */
    public void setVideoCad(List<Map<String, Object>> cadType) { mVideoCad = cadType; }

    public List<Map<String, Object>> getVideoCadType() { return mVideoCad; }

    public void setVideoDelivery(String type) { mVideoDelivery = type; }

    public String getVideoDelivery () { return mVideoDelivery; }

    public void setVideoKeep (int value) { mVideoKeep = value; }

    public int getVideoKeep () { return mVideoKeep; }

    public void setVideoFormat (int value) { mVideoFormat = value; }

    public int getVideoFormat () { return mVideoFormat; }

    public void setVideoVdura (int value) { mVideoVdura = value; }

    public int getVideoVdura () { return mVideoVdura; }

    public void setVideoHs (String value) { mVideoHs = value; }

    public String getVideoHs () { return mVideoHs; }

    /**
     * Accepts null, but the getter cannot return null as its primitive long.
     */
    public void setVideoVaildTime (Long value) { mVideoVaildTime = value; }

    /**
     * Unboxes mVideoVaildTime to long, so it throws NullPointerException if called before
     * setVideoVaildTime or after that setter was given null. Otherwise it returns the stored value
     * unchanged.
     */
    public long getVideoVaildTiem () { return mVideoVaildTime; }

    public void setVideoVurl (String value) { mVideoVurl = value; }

    public String getVideoVurl () { return mVideoVurl; }

    public void setVideoPgty (String value) { mVideoPgty = value; }

    public String getVideoPgty () { return mVideoPgty; }

    /**
     * Stores the caller's map by reference, like the other map setters.
     */
    public void setVideoPgtd (Map<String, Object> value) { mVideoPgtd = value; }

    public Map<String, Object> getVideoPgtd () { return mVideoPgtd; }

    public void setVideoEvt (Map<String, Object> value) { mVideoEvt = value; }

    public Map<String, Object> getVideoEvt () { return mVideoEvt; }

    public String getAtu() { return atu; }

    public int getAtt() { return att; }

    public int getGameId() { return gameId; }

    public String getId() { return id; }

    public String getPkg() { return pkg; }

    public String getDl() { return dl; }

    public int getWidth() { return width; }

    public int getHeight() { return height; }

    public int getCloseBtnWdith() { return closeBtnWdith; }

    public int getCloseBtnHeight() { return closeBtnHeight; }

    public String getImg() { return img; }

    public String getsubImg () { return subImg; }

    public String getIcon() { return icon; }

    public int getRatio() { return ratio; }

    /**
     * Returns the held Bitmap itself. A caller that recycles or changes it affects every other
     * reader of this object.
     */
    public Bitmap getImgView() { return imgView; }

    public Bitmap getsubImgView () { return subImgView; }

    public Bitmap getIconView() { return iconView; }

    public void setPlayResUrl(String playUrl) { playResUrl = playUrl; }

    public String getPlayResUrl() { return playResUrl; }

    public void setClickBtnRedirectStore(int clickBtnRedirectStore) { this.clickBtnRedirectStore = clickBtnRedirectStore; }

    public int getClickBtnRedirectStore() { return clickBtnRedirectStore; }

    public void setClickBtnDelay(int clickBtnDelay) { this.clickBtnDelay = clickBtnDelay; }

    public int getClickBtnDelay() { return clickBtnDelay; }

    /**
     * The constructor defaults this to true, unlike most flags here, so a caller that wants false
     * must set it explicitly.
     */
    public void setPromotionInstalledApp(boolean promotionInstalledApp) {
        this.promotionInstalledApp = promotionInstalledApp;
    }

    public boolean getPromotionInstalledApp() {
        return promotionInstalledApp;
    }

    /**
     * The constructor defaults this to false.
     */
    public void setEmbeddedDownload(boolean embeddedDownload) {
        this.embeddedDownload = embeddedDownload;
    }

    public boolean getEmbeddedDownload() {
        return embeddedDownload;
    }

    @Override
    public String toString() {
        // Builds one line with every field. String fields are wrapped in single quotes, nulls
        // print as null, and maps, lists and Bitmaps use their own toString. A fresh object starts
        // as "ResponseData{mAdapterID=0, width=0, height=0, closeBtnWdith=0, closeBtnHeight=0,
        // url='', logoUrl='', adType='1', urlAction=null". The prefix reads ResponseData rather
        // than the class name.
        return "ResponseData{" +
                "mAdapterID=" + mAdapterID +
                ", width=" + width +
                ", height=" + height +
                ", closeBtnWdith=" + closeBtnWdith +
                ", closeBtnHeight=" + closeBtnHeight +
                ", url='" + url + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", adType='" + adType + '\'' +
                ", urlAction=" + urlAction +
                ", tracking=" + tracking +
                ", DLtracking=" + DLtracking +
                ", Title='" + Title + '\'' +
                ", Subhead='" + Subhead + '\'' +
                ", Text='" + Text + '\'' +
                ", actionType='" + actionType + '\'' +
                ", bgcolor='" + bgcolor + '\'' +
                ", countDown=" + countDown +
                ", cfgVer='" + cfgVer + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", htmlUrl='" + htmlUrl + '\'' +
                ", hiddenCountDown=" + hiddenCountDown +
                ", isClickClose=" + isClickClose +
                ", isShowWebView=" + isShowWebView +
                ", isShowCloseButton=" + isShowCloseButton +
                ", isDeBug=" + isDeBug +
                ", closeType=" + closeType +
                ", clickRquestNext=" + clickRquestNext +
                ", adDeepLink='" + adDeepLink + '\'' +
                ", adDeepLinkList=" + adDeepLinkList +
                ", showDownloadConfirm=" + showDownloadConfirm +
                ", clickPositionType=" + clickPositionType +
                ", downloadPackageName='" + downloadPackageName + '\'' +
                ", mApiResponse=" + mApiResponse +
                ", id='" + id + '\'' +
                ", gameId=" + gameId +
                ", pkg='" + pkg + '\'' +
                ", img='" + img + '\'' +
                ", subImg='" + subImg + '\'' +
                ", icon='" + icon + '\'' +
                ", atu='" + atu + '\'' +
                ", dl='" + dl + '\'' +
                ", att=" + att +
                ", ratio=" + ratio +
                ", imgView=" + imgView +
                ", subImgView=" + subImgView +
                ", iconView=" + iconView +
                ", mPositionType='" + mPositionType + '\'' +
                ", mAtuFileName='" + mAtuFileName + '\'' +
                ", mIsVideoAd=" + mIsVideoAd +
                ", mVideoCad=" + mVideoCad +
                ", mVideoDelivery='" + mVideoDelivery + '\'' +
                ", mVideoKeep=" + mVideoKeep +
                ", mVideoFormat=" + mVideoFormat +
                ", mVideoVdura=" + mVideoVdura +
                ", mVideoHs='" + mVideoHs + '\'' +
                ", mVideoVaildTime=" + mVideoVaildTime +
                ", mVideoVurl='" + mVideoVurl + '\'' +
                ", mVideoPgt='" + mVideoPgt + '\'' +
                ", mVideoPgty='" + mVideoPgty + '\'' +
                ", mVideoPgtd=" + mVideoPgtd +
                ", mVideoEvt=" + mVideoEvt +
                ", playResUrl='" + playResUrl + '\'' +
                ", clickBtnRedirectStore=" + clickBtnRedirectStore +
                ", clickBtnDelay=" + clickBtnDelay +
                ", promotionInstalledApp=" + promotionInstalledApp +
                ", embeddedDownload="+embeddedDownload+
                '}';
    }
}
