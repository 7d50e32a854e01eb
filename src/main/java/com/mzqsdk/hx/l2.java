package com.mzqsdk.hx;

/**
 * 后台执行
 */
public class l2 {
    public static void a(Runnable r) {
        new Thread(r).start();
    }
}
