package io.dcloud.feature.uniapp;

import android.content.Context;

/**
 * Stand-in for the host program's page instance, which the host hands to each module; it carries
 * the page's Context.
 */
public class UniSDKInstance {
    private final Context context;

    public UniSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
