package com.mzqsdk.hx;

/**
 * 用户 present; d1 is the one implementation.
 */
public interface f1 {
}
