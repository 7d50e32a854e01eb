package com.telsaria.jtrw.impl;

/**
 * 隐私配置: an app that may not read the Android ID overrides isCanUseAndroidId.
 */
public class MzqPrivacyConfig {
    /**
     * Returns true by default. DeviceInfo leaves the Android ID out only when an override returns
     * false.
     */
    public boolean isCanUseAndroidId() {
        return true;
    }
}
