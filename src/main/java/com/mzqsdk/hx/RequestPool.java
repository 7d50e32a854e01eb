/*
 * One shared pool of four threads with an unbounded queue; idle threads, core ones included, end
 * after 30 seconds.
 */
package com.mzqsdk.hx;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 请求线程池
 */
public class RequestPool {
    public static ThreadPoolExecutor executor = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    static {
        executor.allowCoreThreadTimeOut(true);
    }
}
