package io.dcloud.feature.uniapp.common;

import io.dcloud.feature.uniapp.UniSDKInstance;

/**
 * Stand-in for the host program's module base class, which the host hands in at run time and no
 * registry serves. Modules extend it; the host sets mUniSDKInstance before calling them.
 */
public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;
}
