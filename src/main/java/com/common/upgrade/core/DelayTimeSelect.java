/*
 * Check-interval choices, each holding its length in milliseconds; for example, ONE_DAY is
 * 86,400,000.
 */
package com.common.upgrade.core;

/**
 * 检测时间间隔选项
 */
public enum DelayTimeSelect {
    /**
     * The product is computed as an int before the long factor applies; even the largest value,
     * one day, fits in int.
     */
    ONE_DAY(24 * 60 * 60 * 1000 * 1l),
    HALF_DAY(12 * 60 * 60 * 1000 * 1L),
    EIGHT_HOUR(8 * 60 * 60 * 1000 * 1L),
    FOUR_HOUR(4 * 60 * 60 * 1000 * 1L);


    private long mDelayTime;

    private DelayTimeSelect(long mDelayTime) {
        this.mDelayTime = mDelayTime;
    }

    public long getDelayTime() {
        return mDelayTime;
    }

}
