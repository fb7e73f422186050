/*
 * Holds a set of config values behind plain getter and setter pairs, with each value wrapped in a
 * BooleanElement, StringElement or LongElement. Every field starts null and stays null until its
 * setter runs. Each getter hands back the very element that was set. Nothing here unwraps an
 * element, parses a list or supplies a default, so the code that fills the object and the code
 * that reads it must agree on which fields are set.
 */
package com.bravimex.weather.config;

import com.bravimex.configelment.BooleanElement;
import com.bravimex.configelment.LongElement;
import com.bravimex.configelment.StringElement;

public class NWConfigsData {

    /**
     * These five BooleanElement switches can each be null if never set, and a reader must handle
     * that.
     */
    private BooleanElement useUMengStatistics;
    private BooleanElement useUMengCrash;
    private BooleanElement useUMengCustom;
    private BooleanElement isShowAds;
    private BooleanElement isShowACLink;

    /**
     * String entries are kept as elements rather than as String, so any parsing or splitting of
     * their text happens in the code that reads them.
     */
    private StringElement fbNativeId;
    private StringElement adMobId;
    private StringElement adMobNativeId;
    private StringElement rsHubNativeId;
    /**
     * Only three fields are LongElement: this one, notificationDur and adsFullScreenDur. Their
     * unit is not fixed anywhere in this class.
     */
    private LongElement blockAdDurAfterClick;
    private StringElement jdCheckUrl;
    private StringElement openScreenAdList;
    /**
     * This is separate from the long that AppConfig keeps under preference_key_notification_dur,
     * and nothing in this class copies one into the other.
     */
    private LongElement notificationDur;

    private BooleanElement adShake;
    private BooleanElement adFastShow;

    /**
     * adsOrder and adsOrderList are independent fields, and setting one does not change the other.
     */
    private StringElement adsOrder;
    private StringElement adsOrderList;

    /**
     * This is paired with adsFullScreenDur only by name, and neither setter touches the other
     * field.
     */
    private StringElement adsFullScreenList;
    private LongElement adsFullScreenDur;

    /**
     * Returns null until setIsShowAds has run.
     */
    public BooleanElement getIsShowAds() {
        return isShowAds;
    }

    /**
     * Passing null puts the field back in its unset state, and the same holds for every setter
     * here.
     */
    public void setIsShowAds(final BooleanElement isShowAds) {
        this.isShowAds = isShowAds;
    }

    public BooleanElement getIsShowACLink() {
        return isShowACLink;
    }

    public void setIsShowACLink(final BooleanElement isShowACLink) {
        this.isShowACLink = isShowACLink;
    }

    public StringElement getFbNativeId() {
        return fbNativeId;
    }

    public void setFbNativeId(final StringElement fbNativeId) {
        this.fbNativeId = fbNativeId;
    }

    public StringElement getAdMobId() {
        return adMobId;
    }

    public void setAdMobId(final StringElement adMobId) {
        this.adMobId = adMobId;
    }

    /**
     * Returns the stored reference itself, not a copy.
     */
    public LongElement getBlockAdDurAfterClick() {
        return blockAdDurAfterClick;
    }

    public void setBlockAdDurAfterClick(final LongElement blockAdDurAfterClick) {
        this.blockAdDurAfterClick = blockAdDurAfterClick;
    }

    public StringElement getJdCheckUrl() {
        return jdCheckUrl;
    }

    public void setJdCheckUrl(final StringElement jdCheckUrl) {
        this.jdCheckUrl = jdCheckUrl;
    }

    public StringElement getAdMobNativeId() {
        return adMobNativeId;
    }

    public void setAdMobNativeId(final StringElement adMobNativeId) {
        this.adMobNativeId = adMobNativeId;
    }

    public StringElement getAdsOrder() {
        return adsOrder;
    }

    public void setAdsOrder(final StringElement adsOrder) {
        this.adsOrder = adsOrder;
    }

    public StringElement getAdsOrderList() {
        return adsOrderList;
    }

    public void setAdsOrderList(final StringElement adsOrderList) {
        this.adsOrderList = adsOrderList;
    }

    public StringElement getRsHubNativeId() {
        return rsHubNativeId;
    }

    public void setRsHubNativeId(final StringElement rsHubNativeId) {
        this.rsHubNativeId = rsHubNativeId;
    }

    public BooleanElement getUseUMengStatistics() {
        return useUMengStatistics;
    }

    public void setUseUMengStatistics(BooleanElement useUMengStatistics) {
        this.useUMengStatistics = useUMengStatistics;
    }

    public BooleanElement getUseUMengCrash() {
        return useUMengCrash;
    }

    public void setUseUMengCrash(BooleanElement useUMengCrash) {
        this.useUMengCrash = useUMengCrash;
    }

    public BooleanElement getUseUMengCustom() {
        return useUMengCustom;
    }

    public void setUseUMengCustom(BooleanElement useUMengCustom) {
        this.useUMengCustom = useUMengCustom;
    }

    public StringElement getOpenScreenAdList() {
        return openScreenAdList;
    }

    public void setOpenScreenAdList(StringElement openScreenAdList) {
        this.openScreenAdList = openScreenAdList;
    }

    public LongElement getNotificationDur() {
        return notificationDur;
    }

    public void setNotificationDur(final LongElement notificationDur) {
        this.notificationDur = notificationDur;
    }

    public BooleanElement getAdShake() {
        return adShake;
    }

    public void setAdShake(final BooleanElement adShake) {
        this.adShake = adShake;
    }

    public BooleanElement getAdFastShow() {
        return adFastShow;
    }

    public void setAdFastShow(final BooleanElement adFastShow) {
        this.adFastShow = adFastShow;
    }

    public StringElement getAdsFullScreenList() {
        return adsFullScreenList;
    }

    public void setAdsFullScreenList(final StringElement adsFullScreenList) {
        this.adsFullScreenList = adsFullScreenList;
    }

    public LongElement getAdsFullScreenDur() {
        return adsFullScreenDur;
    }

    public void setAdsFullScreenDur(final LongElement adsFullScreenDur) {
        this.adsFullScreenDur = adsFullScreenDur;
    }
}
