package com.mdad.sdk.mduisdk;

/**
 * Stand-in for the ad SDK's init callback (the ad SDK is not rebuilt here).
 */
public interface CommonCallBack {
    void onSuccess(String msg);

    void onFailure(String msg);
}
