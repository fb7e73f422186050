package com.common.upgrade.util;

/**
 * 常量类
 */
public class Constants {

    /**
     * 默认更新标志
     */
    public static final Integer DEFAULT_FLAG = 1;
}
