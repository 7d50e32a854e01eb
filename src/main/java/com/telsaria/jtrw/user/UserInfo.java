/*
 * A process-wide singleton over LocalStore. Each configured field is a string key cached in values
 * on its first get or on any set, and a set also writes through to the store. The cache is never
 * emptied, so clearing the store does not change cached fields. Id and token are parsed from
 * "mzq_task_info" on every call, so a token UserPresent just stored is seen at once.
 */
package com.telsaria.jtrw.user;

import android.content.Context;

import com.mzqsdk.hx.LocalStore;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息: the configured values, kept in memory once read or set and written to LocalStore;
 * the key answer (id and token) is read from the store under "mzq_task_info" every time.
 */
public class UserInfo {
    /**
     * Setting this to null makes the next getInstance build a fresh instance with an empty cache.
     */
    public static UserInfo mUserInfo;
    private final Map<String, String> values = new HashMap<>();
    private boolean enabledForegroundService;

    /**
     * The method is synchronized so concurrent first callers share one instance.
     */
    public static synchronized UserInfo getInstance() {
        if (mUserInfo == null) {
            mUserInfo = new UserInfo();
        }
        return mUserInfo;
    }

    /**
     * An absent key caches "": a first getAppId with nothing stored caches "", and later store
     * writes by other code are not seen.
     */
    private synchronized String get(Context context, String key) {
        if (!values.containsKey(key)) {
            values.put(key, LocalStore.get(context, key));
        }
        return values.get(key);
    }

    private synchronized void set(Context context, String key, String value) {
        values.put(key, value);
        LocalStore.put(context, key, value);
    }

    /**
     * LocalStore gives "" when nothing is stored, which makes the constructor throw, so missing or
     * malformed text yields an empty object and the getters return "".
     */
    private JSONObject taskInfo(Context context) {
        try {
            return new JSONObject(LocalStore.get(context, "mzq_task_info"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public String getAppId(Context context) {
        return get(context, "appId");
    }

    public void setAppId(Context context, String appId) {
        set(context, "appId", appId);
    }

    public String getAppSecret(Context context) {
        return get(context, "appSecret");
    }

    public void setAppSecret(Context context, String appSecret) {
        set(context, "appSecret", appSecret);
    }

    public String getThirdUserId(Context context) {
        return get(context, "thirdUserId");
    }

    public void setThirdUserId(Context context, String thirdUserId) {
        set(context, "thirdUserId", thirdUserId);
    }

    public String getGaId(Context context) {
        return get(context, "gaId");
    }

    public void setGaId(Context context, String gaId) {
        set(context, "gaId", gaId);
    }

    public String getOaId(Context context) {
        return get(context, "oaId");
    }

    public void setOaId(Context context, String oaId) {
        set(context, "oaId", oaId);
    }

    public String getWxAppId(Context context) {
        return get(context, "wxAppId");
    }

    public void setWxAppId(Context context, String wxAppId) {
        set(context, "wxAppId", wxAppId);
    }

    public String getHeadPortrait(Context context) {
        return get(context, "headPortrait");
    }

    public void setHeadPortrait(Context context, String url) {
        set(context, "headPortrait", url);
    }

    public String getNickName(Context context) {
        return get(context, "nickName");
    }

    public void setNickName(Context context, String name) {
        set(context, "nickName", name);
    }

    public void setAgreePrivacyStrategy(Context context, boolean agree) {
        set(context, "agreePrivacyStrategy", String.valueOf(agree));
    }

    /**
     * Kept in memory only, not in the store.
     */
    public void setEnabledForegroundService(boolean enabled) {
        this.enabledForegroundService = enabled;
    }

    public String getUserId(Context context) {
        // optString gives "" when "id" is absent, and a number comes back as its text, e.g. 7 as
        // "7".
        return taskInfo(context).optString("id");
    }

    public String getToken(Context context) {
        return taskInfo(context).optString("token");
    }

    /**
     * This reads, changes and rewrites the whole text, so other fields such as id stay as they
     * are. From an empty store it writes an object holding only the token.
     */
    public void setToken(Context context, String token) {
        JSONObject info = taskInfo(context);
        try {
            info.put("token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LocalStore.put(context, "mzq_task_info", info.toString());
    }
}
