/*
 * Holds one version-check answer as a plain bean that is filled through setters, with every field
 * null until set. UpgradeManager.check reads errorCode first, then isResult and url, to decide
 * whether a version was found. The other getters feed the dialog text, the "don't ask again"
 * preference and the download reports.
 */
package com.common.upgrade.bean;

import java.util.List;

/**
 * One entry of the server's APKCheckVersion answer. The numbers are kept as the server's text.
 */
public class UpgradeInfo {
    /**
     * Nothing in this class reads or checks these lists, and the getters hand back the stored list
     * itself rather than a copy.
     */
    private List<LanguageVersionInfo> languagesVersionInfos;
    private List<LanguageDescriptionInfo> languagesDescriptionInfos;
    /**
     * An empty or null url means no new version, even when result is "true".
     */
    private String url;
    /**
     * Compared with equals against the stored "don't ask again" value and parsed with
     * Long.parseLong for the background flag. A non-numeric value still shows in the dialog but
     * gives flag 0.
     */
    private String version;
    /**
     * Stays text; UpgradeManager passes it to Boolean.parseBoolean, so only "true", in any case,
     * counts.
     */
    private String result;
    private String versionName;
    private String mustUpdate;
    private String md5;
    private String key;
    private String gpKey;
    /**
     * Any non-empty value makes UpgradeManager report the check as failed with this text, whatever
     * result and url say.
     */
    private String errorCode;
    /**
     * Passed together with key and version into the download report when the user installs.
     */
    private String originVersion;
    private boolean jumpGp;

    public List<LanguageVersionInfo> getLanguagesVersionInfos() {
        return languagesVersionInfos;
    }

    public void setLanguagesVersionInfos(List<LanguageVersionInfo> languagesVersionInfos) {
        this.languagesVersionInfos = languagesVersionInfos;
    }

    public List<LanguageDescriptionInfo> getLanguagesDescriptionInfos() {
        return languagesDescriptionInfos;
    }

    public void setLanguagesDescriptionInfos(List<LanguageDescriptionInfo> languagesDescriptionInfos) {
        this.languagesDescriptionInfos = languagesDescriptionInfos;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * "true" when the server found a version for the key.
     */
    public String isResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(String mustUpdate) {
        this.mustUpdate = mustUpdate;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setGpKey(String gpKey) {
        this.gpKey = gpKey;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getOriginVersion() {
        return originVersion;
    }

    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    public void setJumpGp(boolean jumpGp) {
        this.jumpGp = jumpGp;
    }
}
