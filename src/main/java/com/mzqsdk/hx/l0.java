package com.mzqsdk.hx;

/**
 * 接口地址
 */
public class l0 {
    /**
     * API base, without a trailing slash; tests and the example point it at their own server.
     */
    public static String b = "http://localhost:8090";

    public static String a(String path) {
        return b + path;
    }
}
