/*
 * A mutable holder for one legacy report request: header fields for the app, install and device,
 * plus the event rows in data. It does no checks or conversion, so whoever builds it decides every
 * value, and each getter hands back exactly what its setter stored.
 */
package com.common.common.statistic2;

import java.util.List;

/**
 * The legacy report request: the app and device it comes from and the rows it carries.
 */
public class RqStatisBean2 {
    /**
     * Each String field stays null until its setter runs, since none is given a default here.
     */
    private String adId;
    private String oriChnl;
    private String appId;
    private String pkg;
    private String chnl;
    private String devType;
    private String osVer;
    private String deviceId;
    private String adrid;
    private String imei;
    private String imsi;
    private String devsn;
    private String mac;
    private String afid;
    private String camp;
    private String site_id;
    private String media;
    /**
     * fstTime and timeSp are longs and installVer an int, so an unset one reads as 0 rather than
     * null and can't be told apart from a real zero.
     */
    private long fstTime;
    private int installVer;
    private long timeSp;
    private String uuid;
    private String appVer;
    private String oaid;
    /**
     * The rows of this request; null until setData is called.
     */
    private List<StatisticsBean2> data;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getOriChnl() {
        return oriChnl;
    }

    public void setOriChnl(String oriChnl) {
        this.oriChnl = oriChnl;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getChnl() {
        return chnl;
    }

    public void setChnl(String chnl) {
        this.chnl = chnl;
    }

    public String getDevType() {
        return devType;
    }

    public void setDevType(String devType) {
        this.devType = devType;
    }

    public String getOsVer() {
        return osVer;
    }

    public void setOsVer(String osVer) {
        this.osVer = osVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getAdrid() {
        return adrid;
    }

    public void setAdrid(String adrid) {
        this.adrid = adrid;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getImsi() {
        return imsi;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public String getDevsn() {
        return devsn;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getAfid() {
        return afid;
    }

    public void setAfid(String afid) {
        this.afid = afid;
    }

    public String getCamp() {
        return camp;
    }

    public void setCamp(String camp) {
        this.camp = camp;
    }

    /**
     * The underscore in site_id carries into the accessor names, unlike the camel-case names of
     * the other fields.
     */
    public String getSite_id() {
        return site_id;
    }

    public void setSite_id(String site_id) {
        this.site_id = site_id;
    }

    public String getMedia() {
        return media;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public long getFstTime() {
        return fstTime;
    }

    public void setFstTime(long fstTime) {
        this.fstTime = fstTime;
    }

    public int getInstallVer() {
        return installVer;
    }

    public void setInstallVer(int installVer) {
        this.installVer = installVer;
    }

    public long getTimeSp() {
        return timeSp;
    }

    public void setTimeSp(long timeSp) {
        this.timeSp = timeSp;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getAppVer() {
        return appVer;
    }

    public void setAppVer(String appVer) {
        this.appVer = appVer;
    }

    public String getOaid() {
        return oaid;
    }

    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing it changes the
     * request's rows.
     */
    public List<StatisticsBean2> getData() {
        return data;
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list show up in this request;
     * null is accepted and stored as is.
     */
    public void setData(List<StatisticsBean2> data) {
        this.data = data;
    }
}
