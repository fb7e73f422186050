/*
 * Reads Android system properties by reflection on android.os.SystemProperties, and picks a brand
 * value from a property, falling back to Build.BRAND.
 */
package com.common.upgrade.util;

import android.os.Build;

import java.lang.reflect.InvocationTargetException;

/**
 * SystemProperty 工具类
 *
 */
public class SystemPropUtil {
    /**
     * 第三方获取真实机型的Key
     */
    private static final String BRAND_IMEI_KEY = "ro.real.brand";

    /**
     * 获取真实机型，先获取是否含有真实机型属性，优先使用，无则使用Build.BRAND
     */
    public static String getBrand() {
        String realBrand = getSystemProperty(BRAND_IMEI_KEY, "");
        // A missing property gives the passed default and a reflection failure gives null; either
        // an empty or a null value falls back to Build.BRAND.
        return realBrand == null || StringUtils.isEmpty(realBrand) ? Build.BRAND
                : realBrand;
    }

    /**
     * 通过反射获取系统属性
     *
     * @param key          属性key
     * @param defaultValue 默认值
     */
    public static String getSystemProperty(String key, String defaultValue) {
        String localObject = null;
        try {
            Class<?> sysProp = Class.forName("android.os.SystemProperties");
            // get is static, so the object passed to invoke is ignored; the result is cast to
            // String.
            localObject = (String) sysProp.getMethod("get",
                            new Class[]{String.class, String.class})
                    .invoke(sysProp, new Object[]{key, defaultValue});

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // Returns null, not defaultValue, when any reflection step fails.
        return localObject;
    }
}
