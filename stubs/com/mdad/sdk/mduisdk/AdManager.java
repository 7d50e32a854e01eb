package com.mdad.sdk.mduisdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the ad SDK's entry (the ad SDK is not rebuilt here): init succeeds when a context,
 * cid and key are given and fails naming what is missing; openH5Task only logs which page type it
 * would open, and only after a successful init.
 */
public class AdManager {
    private static final String TAG = "AdManager";
    private static AdManager instance;
    private boolean initialised;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context, String cid, String cuid, String key, String cimei, String cextra, CommonCallBack callBack) {
        String missing = context == null ? "context" : cid == null || cid.isEmpty() ? "cid" : key == null || key.isEmpty() ? "key" : null;
        initialised = missing == null;
        if (callBack == null) {
            return;
        }
        if (initialised) {
            callBack.onSuccess("init success: cid=" + cid + ", cuid=" + cuid);
        } else {
            callBack.onFailure("init failed: missing " + missing);
        }
    }

    public void openH5Task(Activity activity, int type) {
        if (!initialised) {
            Log.e(TAG, "openH5Task: not initialised");
            return;
        }
        Log.i(TAG, "openH5Task: page type " + type + " from " + activity.getClass().getName());
    }
}
