package com.mzqsdk.hx;

/**
 * 用户 present; UserPresent is the one implementation.
 */
public interface IUserPresent {
}
