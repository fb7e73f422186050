/*
 * Holds one ad unit's network type and id, as produced by AdUtils.parseAdConfigs and turned into
 * tasks by AdLoader; equals and hashCode compare both fields and treat null safely.
 */
package com.bravimex.weather.ads;

public class AdConfig {

    private AdType type;
    private String id;

    public AdConfig(AdType type, String id) {
        this.type = type;
        this.id = id;
    }

    public AdType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AdConfig adConfig = (AdConfig) o;

        if (type != adConfig.type) {
            return false;
        }
        return id != null ? id.equals(adConfig.id) : adConfig.id == null;

    }

    @Override
    public int hashCode() {
        // A null type or id contributes 0, matching equals, which treats two null ids as equal;
        // e.g. result = 31 * type.hashCode() + id.hashCode().
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }
}
