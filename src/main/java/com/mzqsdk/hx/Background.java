/*
 * Runs each Runnable on a new thread of its own, with no pool.
 */
package com.mzqsdk.hx;

/**
 * 后台执行
 */
public class Background {
    public static void run(Runnable r) {
        new Thread(r).start();
    }
}
