/*
 * Plain holder for a key plus an original and a current version string; the download job compares
 * the saved version with the offered upgrade to decide whether a saved download or APK still
 * applies.
 */
package com.common.upgrade.bean;

public class InstallInfo {
    private String key;
    private String originVersion;
    private String version;

    public InstallInfo() {
    }

    public String getKey() {
        return key;
    }

    public String getOriginVersion() {
        return originVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setOriginVersion(String originVersion) {
        this.originVersion = originVersion;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
