package com.mzqsdk.hx;

/**
 * 接口地址
 */
public class ApiUrl {
    /**
     * API base, without a trailing slash; tests and the example point it at their own server.
     */
    public static String baseUrl = "http://localhost:8090";

    /**
     * Plain concatenation, so path must start with "/": "/h5/task" gives baseUrl + "/h5/task".
     */
    public static String get(String path) {
        return baseUrl + path;
    }
}
