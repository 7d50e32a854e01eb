package io.dcloud.feature.uniapp.common;

/**
 * Stand-in for the host program's module base class, which the host hands in at run time and no
 * registry serves. Modules extend it; nothing of it is called here.
 */
public abstract class UniModule {
}
