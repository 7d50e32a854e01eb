/*
 * Entry point to the task center. Every setter returns IMzqEntrance, so configuration can be
 * chained before calls such as loadTaskList, loadMyTaskRecode or openTask. MzqTaskManager is the
 * type the example uses this way, setting app id, secret, user id and nick name first.
 */
package com.telsaria.jtrw.impl;

import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;

/**
 * 任务中心入口
 */
public interface IMzqEntrance {
    String getTokenParams();

    void release();

    IMzqEntrance setPrivacyConfig(MzqPrivacyConfig privacyConfig);

    void openTask();

    void openMyTask();

    void openTaskDetailsByAPI(String detailUrl, String token);

    void openTaskDetailsBySDK(String detailUrl);

    void releaseTask();

    void openMyReleaseTask();

    void loadTaskList();

    void loadMyTaskRecode();

    IMzqEntrance setAppId(String appId);

    IMzqEntrance setAppSecret(String appSecret);

    IMzqEntrance setPage(int page);

    IMzqEntrance setCursor(int cursor);

    IMzqEntrance setPageSize(int pageSize);

    IMzqEntrance setUserId(String userId);

    IMzqEntrance setGaid(String gaid);

    IMzqEntrance setOaId(String oaId);

    IMzqEntrance setWxAppId(String wxAppId);

    IMzqEntrance setHeadPortrait(String url);

    IMzqEntrance setForegroundService(boolean isEnabledForegroundService);

    IMzqEntrance setNickName(String name);

    /**
     * In the example, the answers to loadTaskList and loadMyTaskRecode arrive through this
     * listener.
     */
    IMzqEntrance setApiDataCallBackListener(IApiDataCallBack apiDataCallBack);

    IMzqEntrance setRunInUiThread(boolean runInUiThread);

    IMzqEntrance setTaskOrderType(String orderType);

    IMzqEntrance setTaskSubmitStatus(int submitStatus);

    IMzqEntrance setTaskCollectionId(int collectionId);

    IMzqEntrance agreePrivacyStrategy(boolean agreePrivacyStrategy);

    IMzqEntrance enabledX5Core(boolean enabled);

    IMzqEntrance setTaskOldFlag(int oldFlag);

    IMzqEntrance setTaskPlatformId(int platformId);

    IMzqEntrance setTaskSortStyle(int sortStyle);

    String getMzqId();
}
