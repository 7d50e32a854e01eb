package com.telsaria.jtrw.manager;

/**
 * 是否启用 X5 内核
 */
public class X5Helper {
    /**
     * A process-wide flag, false until something sets it.
     */
    public static boolean enabledX5;
}
