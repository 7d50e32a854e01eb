package com.telsaria.jtrw.mzqjtrw.impl;

/**
 * 接口数据回调
 */
public interface IApiDataCallBack {
    /**
     * Example.java puts both outcomes into one queue and waits for one answer per load call.
     */
    void onSuccess(int code, String data);

    void onFailure(Exception e, String msg);
}
