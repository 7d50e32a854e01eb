/*
 * Builds a JSON snapshot of the user's ids from UserInfo, the install id, the device brand, model
 * and OS version, and optionally the Android ID.
 */
package com.mzqsdk.hx;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.telsaria.jtrw.impl.MzqPrivacyConfig;
import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 隐私配置与设备信息
 */
public class DeviceInfo {
    /**
     * Null means no config was set, and then the Android ID is included.
     */
    public static MzqPrivacyConfig privacyConfig;

    /**
     * @return JSON of the user's ids and the device; the Android ID only where the config allows it
     */
    public static String toJson(Context ctx) {
        UserInfo userInfo = UserInfo.getInstance();
        JSONObject json = new JSONObject();
        try {
            json.put("appId", userInfo.getAppId(ctx));
            json.put("thirdUserId", userInfo.getThirdUserId(ctx));
            json.put("userId", userInfo.getUserId(ctx));
            json.put("gaId", userInfo.getGaId(ctx));
            json.put("wxAppId", userInfo.getWxAppId(ctx));
            json.put("mzqId", CommonUtils.getInstallId(ctx));
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            // The config is read on each call, so one set later applies from the next call on.
            if (privacyConfig == null || privacyConfig.isCanUseAndroidId()) {
                json.put("androidId", Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
