/*
 * Serves as the entry object an app configures through chained setters and then uses to open the
 * web task screens or to fetch task lists in the background. Setters keep values in fields, and
 * some also persist them through UserInfo; a real change of appId, appSecret or userId clears
 * LocalStore and resets the UserPresent static flags. loadTaskList and loadMyTaskRecode first call
 * UserPresent.init. onInitSuccess then dispatches by action name to a private loader that queues
 * an ApiRequest on RequestPool.executor. Responses reach the listener from
 * setApiDataCallBackListener, posted to the main thread unless setRunInUiThread(false), and
 * release() detaches both listeners.
 */
package com.telsaria.jtrw.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.telsaria.jtrw.impl.IMzqEntrance;
import com.telsaria.jtrw.impl.MzqPrivacyConfig;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;
import com.telsaria.jtrw.user.UserInfo;
import com.telsaria.jtrw.utils.JsonUtils;
import com.mzqsdk.hx.ApiRequest;
import com.mzqsdk.hx.ApiUrl;
import com.mzqsdk.hx.Background;
import com.mzqsdk.hx.CommonUtils;
import com.mzqsdk.hx.DeviceInfo;
import com.mzqsdk.hx.IInitCallBack;
import com.mzqsdk.hx.IRequestCallBack;
import com.mzqsdk.hx.IUserPresent;
import com.mzqsdk.hx.LocalStore;
import com.mzqsdk.hx.RequestPool;
import com.mzqsdk.hx.UserPresent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取入口
 */
public class MzqTaskManager implements IMzqEntrance, IInitCallBack {
    /**
     * 任务
     */
    public static final int TASK_TYPE_TASK = 1;
    /**
     * 发布任务
     */
    public static final int TASK_TYPE_RELEASE = 2;
    /**
     * Created lazily by initPresent as a UserPresent and reused for every later load; release()
     * clears the listener field on it.
     */
    private IUserPresent mzqUserPresent;
    /**
     * Assigned only by the constructor and only when non-null. Getters, loaders and checkConfig
     * return early on null, but the setters call context.getApplicationContext() directly and so
     * need a non-null context.
     */
    private Context context;
    /**
     * 是否同意app隐私策略
     */
    private boolean agreePrivacyStrategy = true;
    /**
     * checkConfig reads this field, not UserInfo, so the open methods refuse to start until
     * setAppId has been called on this instance, even if UserInfo already holds an appId.
     */
    private String appId;
    /**
     * 用户第三方id
     */
    private String thirdUserId;
    /**
     * 谷歌广告id
     */
    private String gaId;
    /**
     * getTokenParams reads oaId back from UserInfo, not from this field.
     */
    private String oaId;
    /**
     * 任务秘钥
     */
    private String appSecret;

    /**
     * 当前页码
     */
    private int current = 1;
    /**
     * 游标
     */
    private int cursor = 0;
    /**
     * 单页记录数
     */
    private int size = 10;
    /**
     * Every loader returns at once while this is null. release() sets it to null, so responses
     * that arrive afterwards are dropped by the null checks in each callback.
     */
    private IApiDataCallBack mIApiDataCallBack;
    /**
     * Read when a response arrives, not when the request starts. When true, results are posted to
     * the main Looper; when false, they run on whatever thread the request callback fires on.
     */
    private boolean runInUiThread = true;

    /**
     * 任务类型
     */
    private String orderType;

    /**
     * 提交状态
     */
    private int submitStatus;

    /**
     * 专区id
     */
    private int collectionId;
    /**
     * 旧任务
     */
    private int oldFlag;
    /**
     * 平台id
     */
    private int platformId;
    /**
     * 排序值
     */
    private int sortStyle;

    /**
     * @return 返回接口请求参数
     */
    @Override
    public String getTokenParams() {
        // Returns an empty string when context is null, when the application context is null, or
        // when JsonUtils.getMap returns null. Otherwise it encodes the DeviceInfo JSON fields plus
        // nickName, avatarUrl and oaId taken from UserInfo.
        if (context == null) {
            return "";
        }
        String tokenParams = "";
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            applicationContext = applicationContext.getApplicationContext();
            String info = DeviceInfo.toJson(applicationContext);
            Map<String, Object> infoMap;
            infoMap = JsonUtils.getMap(info);
            if (infoMap != null) {
                String nickName = UserInfo.getInstance().getNickName(applicationContext);
                String headPortrait = UserInfo.getInstance().getHeadPortrait(applicationContext);
                String oaId = UserInfo.getInstance().getOaId(applicationContext);
                infoMap.put("nickName", nickName);
                infoMap.put("avatarUrl", headPortrait);
                infoMap.put("oaId", oaId);
                JSONObject entityJson = new JSONObject();
                // Copying key by key means a put that throws JSONException drops only that entry,
                // and the rest are still encoded.
                for (String key : infoMap.keySet()) {
                    Object value = infoMap.get(key);
                    try {
                        entityJson.put(key, value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Base64.DEFAULT wraps the output with line breaks, so long parameters come
                    // back as a multi-line string.
                    tokenParams = Base64.encodeToString(entityJson.toString().getBytes("UTF-8"), Base64.DEFAULT);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        return tokenParams;
    }

    @Override
    public void release() {
        // Clears the listener on the UserPresent, if one was created, and then the data listener.
        // Requests already queued still complete, but their callbacks find no listener and deliver
        // nothing.
        if (mzqUserPresent != null) {
            ((UserPresent) mzqUserPresent).listener = null;
        }
        if (mIApiDataCallBack != null) mIApiDataCallBack = null;
    }

    @Override
    public IMzqEntrance setPrivacyConfig(MzqPrivacyConfig privacyConfig) {
        // Writes a static DeviceInfo field, so the config applies to every manager instance in the
        // process, not only this one.
        DeviceInfo.privacyConfig = privacyConfig;
        return this;
    }

    /**
     * Only the reference is kept. Passing an Activity changes how the open methods start the web
     * screen, since they branch on context instanceof Activity.
     */
    public MzqTaskManager(Context context) {
        if (context != null) {
            this.context = context;
        }
    }

    /**
     * Gates the task-center and release screens. Checks run in a fixed order and stop at the first
     * failure with a single toast: privacy consent, then appId, appSecret and userId, each read
     * from this instance's fields. A null context fails without a toast, because a toast needs a
     * context.
     */
    private boolean checkConfig() {

        if (context == null) {
            return false;
        }
        // agreePrivacyStrategy starts as true, so only an explicit agreePrivacyStrategy(false)
        // blocks here.
        if (!agreePrivacyStrategy) {
            CommonUtils.showToast(context, "请先阅读并同意app隐私政策内容!");
            return false;
        }
        if (!CommonUtils.isNotEmpty(appId)) {
            CommonUtils.showToast(context, "未配置appId");
            return false;
        }
        if (!CommonUtils.isNotEmpty(appSecret)) {
            CommonUtils.showToast(context, "未配置appSecret");
            return false;
        }
        if (!CommonUtils.isNotEmpty(thirdUserId)) {
            CommonUtils.showToast(context, "未配置userId");
            return false;
        }
        return true;
    }

    /**
     * Builds the UserPresent once, passing this manager, which implements IInitCallBack, and keeps
     * it for later loads.
     */
    private void initPresent() {
        if (mzqUserPresent == null) {
            mzqUserPresent = new UserPresent(this);
        }
    }

    /**
     * 进行中的任务: the user's applying orders, paged by current and size and filtered by the
     * setTask... values.
     */
    public void loadApplyingOrder() {
        // Without a listener the result would have nowhere to go, so no request is sent; a null
        // context also returns early.
        if (mIApiDataCallBack == null) {
            return;
        }
        if (context == null) {
            return;
        }
        // All fields and UserInfo values are read inside this runnable, not at the moment
        // loadApplyingOrder is called.
        Background.run(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paramsMap = new HashMap<>();
                String url = ApiUrl.get("/order/api/mission/mission-record/applyingList");
                // current and size go both into the URL query and into the request body. With
                // setPage(2) and setPageSize(20), appendQuery receives current 2 and size 20, and
                // the body carries the same pair.
                HashMap<String, Object> paramsGet = new HashMap<>();
                paramsGet.put("current", current);
                paramsGet.put("size", size);
                url = CommonUtils.appendQuery(url, paramsGet);

                // Credentials and ids come from the copies the setters persisted in UserInfo, not
                // from this object's fields.
                paramsMap.put("appId", UserInfo.getInstance().getAppId(context));
                paramsMap.put("appSecret", UserInfo.getInstance().getAppSecret(context));
                paramsMap.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
                paramsMap.put("userId", UserInfo.getInstance().getUserId(context));

                paramsMap.put("current", current);
                paramsMap.put("size", size);
                // Filters are sent as ints, so any filter whose setter was never called is sent as
                // 0, the field default.
                paramsMap.put("submitStatus", submitStatus);
                paramsMap.put("collectionId", collectionId);
                paramsMap.put("oldFlag", oldFlag);
                paramsMap.put("platformId", platformId);
                paramsMap.put("sortStyle", sortStyle);

                IRequestCallBack callBack = new IRequestCallBack() {
                    @Override
                    public void onError(int resultCode, String backMsg, String info) {
                        // The error path goes through onSuccess with the error code and info. The
                        // listener therefore sees a success callback, and an empty info is
                        // reported the same way an empty body is.
                        onSuccess(resultCode, info);
                    }

                    @Override
                    public void onException(int resultCode, String backMsg, String info, Exception e) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        // The listener gets the exception with an empty message. The report joins
                        // code, message and info with dashes: resultCode 500, backMsg timeout and
                        // info x give 500-timeout-x.
                        deliver(() -> mIApiDataCallBack.onFailure(e, ""));
                        CommonUtils.report(context, "10006", resultCode + "-" + backMsg + "-" + info);
                    }

                    @Override
                    public void onSuccess(int backCode, String dataContent) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        // Delivery comes first; after that, a dataContent that
                        // CommonUtils.isNotEmpty rejects is also reported with only the code.
                        deliver(() -> mIApiDataCallBack.onSuccess(backCode, dataContent));
                        if (!CommonUtils.isNotEmpty(dataContent)) {
                            CommonUtils.report(context, "10006", backCode + "");
                        }
                    }

                    // The posted path checks the listener again on the main thread, because
                    // release() may run between the response and the posted runnable. The direct
                    // path relies on the check already made in the callback.
                    private void deliver(Runnable delivery) {
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (mIApiDataCallBack != null) delivery.run();
                            });
                        else
                            delivery.run();
                    }
                };
                // If RequestPool.executor is null, the request is built but never executed, and
                // the listener receives no callback at all.
                ApiRequest requestData = new ApiRequest(url, context, paramsMap, callBack);
                ThreadPoolExecutor poolExecutor = RequestPool.executor;
                if (poolExecutor != null)
                    poolExecutor.execute(requestData);
            }
        });
    }

    private void loadTaskTypes() {

    }

    /**
     * 我的任务
     */
    private void loadMyTaskMission() {
        // Same flow as loadApplyingOrder but for the record list: the body holds only paging and
        // credentials with no filters, and reports use code 10007. It is reached only from
        // onInitSuccess.
        if (mIApiDataCallBack == null) {
            return;
        }
        if (context == null) {
            return;
        }
        Background.run(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paramsMap = new HashMap<>();
                String url = ApiUrl.get("/order/api/mission/mission-record/myRecordList");
                HashMap<String, Object> paramsGet = new HashMap<>();
                paramsGet.put("current", current);
                paramsGet.put("size", size);
                url = CommonUtils.appendQuery(url, paramsGet);

                paramsMap.put("appId", UserInfo.getInstance().getAppId(context));
                paramsMap.put("appSecret", UserInfo.getInstance().getAppSecret(context));
                paramsMap.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
                paramsMap.put("userId", UserInfo.getInstance().getUserId(context));

                paramsMap.put("current", current);
                paramsMap.put("size", size);

                IRequestCallBack callBack = new IRequestCallBack() {
                    @Override
                    public void onError(int resultCode, String backMsg, String info) {
                        // Every outcome checks the listener first, and again when delivering, so
                        // nothing is delivered after release() or before a listener is set.
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        // As in the other loaders, the error path calls the listener's onSuccess
                        // with the error code and info.
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverSuccess(resultCode, info);
                            });
                        else
                            deliverSuccess(resultCode, info);
                        // The empty-info report runs right after scheduling delivery, whether or
                        // not the delivery was posted.
                        if (!CommonUtils.isNotEmpty(info)) {
                            CommonUtils.report(context, "10007", resultCode + "");
                        }
                    }

                    @Override
                    public void onException(int resultCode, String backMsg, String info, Exception e) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverFailure(e);
                            });
                        else
                            deliverFailure(e);
                        CommonUtils.report(context, "10007", resultCode + "-" + backMsg + "-" + info);
                    }

                    @Override
                    public void onSuccess(int backCode, String dataContent) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        // deliverSuccessFromUi and deliverSuccess make the same null-checked call;
                        // the posted path uses the first and the direct path the second.
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverSuccessFromUi(backCode, dataContent);
                            });
                        else
                            deliverSuccess(backCode, dataContent);
                        if (!CommonUtils.isNotEmpty(dataContent)) {
                            CommonUtils.report(context, "10007", backCode + "");
                        }
                    }

                    private void deliverSuccessFromUi(int backCode, String dataContent) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(backCode, dataContent);
                    }

                    private void deliverSuccess(int backCode, String dataContent) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(backCode, dataContent);
                    }

                    private void deliverFailure(Exception e) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(e, "");
                    }
                };
                // As with the other loaders, nothing runs and no callback fires when
                // RequestPool.executor is null.
                ApiRequest requestData = new ApiRequest(url, context, paramsMap, callBack);
                ThreadPoolExecutor poolExecutor = RequestPool.executor;
                if (poolExecutor != null)
                    poolExecutor.execute(requestData);
            }
        });
    }

    /**
     * 任务列表
     */
    private void loadOrderList() {
        // Fetches the general order list, paged by cursor rather than page number and filtered by
        // orderType. It is reached only through onInitSuccess with the loadTaskList action, and it
        // reports under code 10005.
        if (mIApiDataCallBack == null) {
            return;
        }
        if (context == null) {
            return;
        }
        Background.run(new Runnable() {
            @Override
            public void run() {
                HashMap<String, Object> paramsMap = new HashMap<>();
                String url = ApiUrl.get("/order/api/order/general-order/apiOrderList");
                HashMap<String, Object> paramsGet = new HashMap<>();
                // current plays no part in this list; cursor and size go into both the query and
                // the body.
                paramsGet.put("cursor", cursor);
                paramsGet.put("size", size);
                url = CommonUtils.appendQuery(url, paramsGet);

                paramsMap.put("appId", UserInfo.getInstance().getAppId(context));
                paramsMap.put("appSecret", UserInfo.getInstance().getAppSecret(context));
                paramsMap.put("thirdUserId", UserInfo.getInstance().getThirdUserId(context));
                paramsMap.put("userId", UserInfo.getInstance().getUserId(context));

                // orderType is a String joined with an empty string, so a value that was never set
                // is sent as the text null rather than being left out.
                paramsMap.put("orderType", orderType + "");

                paramsMap.put("size", size);
                paramsMap.put("cursor", cursor);

                IRequestCallBack callBack = new IRequestCallBack() {
                    @Override
                    public void onError(int resultCode, String backMsg, String info) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverSuccess(resultCode, info);
                            });
                        else
                            deliverSuccess(resultCode, info);
                        if (!CommonUtils.isNotEmpty(info)) {
                            CommonUtils.report(context, "10005", resultCode + "");
                        }
                    }

                    @Override
                    public void onException(int resultCode, String backMsg, String info, Exception e) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverFailure(e);
                            });
                        else
                            deliverFailure(e);
                        CommonUtils.report(context, "10005", resultCode + "-" + backMsg + "-" + info);
                    }

                    @Override
                    public void onSuccess(int backCode, String dataContent) {
                        if (mIApiDataCallBack == null) {
                            return;
                        }
                        if (runInUiThread)
                            new Handler(Looper.getMainLooper()).post(() -> {
                                deliverSuccessFromUi(backCode, dataContent);
                            });
                        else
                            deliverSuccess(backCode, dataContent);
                        if (!CommonUtils.isNotEmpty(dataContent)) {
                            CommonUtils.report(context, "10005", backCode + "");
                        }
                    }

                    private void deliverSuccessFromUi(int backCode, String dataContent) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(backCode, dataContent);
                    }

                    private void deliverSuccess(int backCode, String dataContent) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onSuccess(backCode, dataContent);
                    }

                    private void deliverFailure(Exception e) {
                        if (mIApiDataCallBack != null) mIApiDataCallBack.onFailure(e, "");
                    }
                };
                ApiRequest requestData = new ApiRequest(url, context, paramsMap, callBack);
                ThreadPoolExecutor poolExecutor = RequestPool.executor;
                if (poolExecutor != null)
                    poolExecutor.execute(requestData);
            }
        });
    }

    /**
     * 启动App任务中心
     */
    @Override
    public void openTask() {
        // checkConfig also covers a null context, so context is non-null after this point.
        if (!checkConfig()) {
            return;
        }
        // The web activity gets its mode from extras: taskType 1 for the task center, and openType
        // sdk.
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_TASK);
        intent.putExtra("openType", "sdk");
        // From an Activity it starts for a result with request code 0. Any other context needs
        // FLAG_ACTIVITY_NEW_TASK, because Android rejects starting an activity from a non-Activity
        // context without it.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void openMyTask() {
        if (!checkConfig()) {
            return;
        }
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_TASK);
        intent.putExtra("openType", "sdk");
        // Same extras as openTask plus isMyTask true. From an Activity it uses plain
        // startActivity, so no result comes back to the caller.
        intent.putExtra("isMyTask", true);

        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 任务详情
     *
     * @param detailUrl
     * @param token
     */
    @Override
    public void openTaskDetailsByAPI(String detailUrl, String token) {
        // The token is checked before the URL, and each failure only logs and returns. This method
        // does not run checkConfig.
        if (!CommonUtils.isNotEmpty(token)) {
            Log.e("MZQTASK", "token不能是空");
            return;
        }
        if (!CommonUtils.isNotEmpty(detailUrl)) {
            Log.e("MZQTASK", "detailUrl不能是空");
            return;
        }
        String oldToken = UserInfo.getInstance().getToken(context.getApplicationContext());
        // A different token resets the stored state and both UserPresent flags, then writes the new
        // token. An unchanged token keeps everything as it is.
        if (!token.equals(oldToken)) {
            // The stored task info starts with an empty id and the given token.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", "");
                jsonObject.put("token", token);
                // LocalStore is cleared before the new info is written, so no values from the
                // previous token remain. The cached UserInfo instance is set to null before the
                // token is saved again.
                LocalStore.clear(context.getApplicationContext());
                UserInfo.mUserInfo = null;
                UserPresent.tokenChecked = false;
                UserPresent.hasToken = false;
                LocalStore.put(context.getApplicationContext(), "mzq_task_info", jsonObject.toString());
                UserInfo.getInstance().setToken(context.getApplicationContext(), token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Every #{token} placeholder in the URL is filled with the given token, and the result is
        // passed in the url extra with openType api.
        String u = replaceToken(detailUrl, token);
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("url", u + "");
        intent.putExtra("openType", "api");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 任务详情
     *
     * @param detailUrl
     */
    @Override
    public void openTaskDetailsBySDK(String detailUrl) {
        if (!CommonUtils.isNotEmpty(detailUrl)) {
            Log.e("MZQTASK", "detailUrl不能是空");
            return;
        }
        // Uses the token already stored in UserInfo, whereas openTaskDetailsByAPI receives a token
        // and stores it. The URL is passed with openType jump.
        String token = UserInfo.getInstance().getToken(context);
        String u = replaceToken(detailUrl, token);
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("url", u + "");
        intent.putExtra("openType", "jump");
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Scans for #{name} placeholders. At the first one named token, it replaces every #{token} in
     * the string and stops scanning; other placeholders stay as written. With token abc,
     * ?t=#{token}&u=#{uid} becomes ?t=abc&u=#{uid}. A URL without #{token} comes back unchanged.
     */
    public static String replaceToken(String detailUrl, String token) {
        String u = detailUrl;

        //获取#{token}
        Pattern r = Pattern.compile("#\\{([^}]+)");
        Matcher m = r.matcher(u);
        while (m.find()) {
            System.out.println(m.group(1));
            if ("token".equals(m.group(1))) {
                // Every "#{token}" is replaced by the token taken literally.
                u = u.replace("#{token}", token);
                break;
            }
        }

        return u;
    }

    /**
     * 发布任务
     */
    @Override
    public void releaseTask() {
        // Release screens use taskType 2 and need checkConfig to pass, just as the task center
        // does.
        if (context == null) {
            return;
        }
        if (!checkConfig()) {
            return;
        }
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_RELEASE);
        intent.putExtra("openType", "sdk");
        if (context instanceof Activity) {
            // From an Activity this uses plain startActivity, so unlike openTask no result is
            // returned.
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void openMyReleaseTask() {
        if (context == null) {
            return;
        }
        if (!checkConfig()) {
            return;
        }
        Intent intent = new Intent(context, MzqJtrwWebActivity.class);
        intent.putExtra("taskType", TASK_TYPE_RELEASE);
        intent.putExtra("openType", "sdk");
        // Mirrors openMyTask, with taskType 2 in place of 1.
        intent.putExtra("isMyTask", true);
        if (context instanceof Activity) {
            context.startActivity(intent);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 获取密钥回调
     *
     * @param code
     * @param backMsg
     * @param dataContent
     */
    @Override
    public void onInitError(int code, String backMsg, String dataContent) {
        if (mIApiDataCallBack == null) {
            return;
        }
        // The error path reaches the listener through onSuccess, with the error code and
        // dataContent as the data.
        mIApiDataCallBack.onSuccess(code, dataContent);
    }

    /**
     * 获取密钥异常
     *
     * @param e
     * @param backMsg
     */
    @Override
    public void onInitFail(Exception e, String backMsg) {
        // Forwarded on the calling thread. Unlike the loaders, the init callbacks ignore
        // runInUiThread.
        if (mIApiDataCallBack == null) {
            return;
        }
        mIApiDataCallBack.onFailure(e, "");
    }

    /**
     * 获取密钥成功
     *
     * @param whereAction
     */
    @Override
    public void onInitSuccess(String whereAction) {
        // The action names match the strings that loadTaskList and loadMyTaskRecode pass to init.
        // An empty or unknown name does nothing.
        if (!CommonUtils.isNotEmpty(whereAction)) {
            return;
        }
        switch (whereAction) {
            case "loadTaskList":
                loadOrderList();
                break;
            case "loadMyTaskRecode":
                loadMyTaskMission();
                break;
            case "loadCollectionList":
                loadTaskTypes();
                break;
            case "loadApplyingTask":
                loadApplyingOrder();
                break;
            default:
                break;
        }
    }


    /**
     *  sdk版本 任务列表
     */
    @Override
    public void loadTaskList() {
        // Sends no request itself. It runs init on the UserPresent with this action name and the
        // value 1, and loadOrderList is reached only when onInitSuccess is called with
        // loadTaskList.
        initPresent();
        ((UserPresent) mzqUserPresent).init(this.context, "loadTaskList", 1);
    }
    /**
     * sdk版本 我的提交记录
     */
    @Override
    public void loadMyTaskRecode() {
        // Works the same way as loadTaskList, ending in loadMyTaskMission through the
        // loadMyTaskRecode action.
        initPresent();
        ((UserPresent) mzqUserPresent).init(this.context, "loadMyTaskRecode", 1);
    }

    @Override
    public IMzqEntrance setAppId(String appId) {
        // The previous appId is read before it is overwritten. State resets only when old and new
        // are both non-empty and differ: old a1 and new a2 clears, while an empty old value with
        // new a2 keeps LocalStore.
        String oldAppId = UserInfo.getInstance().getAppId(context.getApplicationContext());
        this.appId = appId;
        boolean appIdIsSame = true;//appId没有变化
        if (CommonUtils.isNotEmpty(this.appId) && CommonUtils.isNotEmpty(oldAppId)) {
            if (!this.appId.equals(oldAppId)) {
                appIdIsSame = false;
            }
        }
        if (!appIdIsSame) {
            LocalStore.clear(context);
            UserPresent.hasToken = false;
            UserPresent.tokenChecked = false;
        }
        // Persisted even when the value is empty or unchanged.
        UserInfo.getInstance().setAppId(context.getApplicationContext(), this.appId);
        return this;
    }

    @Override
    public IMzqEntrance setAppSecret(String appSecret) {
        String oldAppSecret = UserInfo.getInstance().getAppSecret(context.getApplicationContext());
        this.appSecret = appSecret;
        boolean appSecretIsSame = true;//appSecret没有变化
        // This follows the same rule as setAppId: a real change of secret resets the stored state
        // and both UserPresent flags.
        if (CommonUtils.isNotEmpty(this.appSecret) && CommonUtils.isNotEmpty(oldAppSecret)) {
            if (!this.appSecret.equals(oldAppSecret)) {
                appSecretIsSame = false;
            }
        }
        if (!appSecretIsSame) {
            LocalStore.clear(context);
            UserPresent.hasToken = false;
            UserPresent.tokenChecked = false;
        }
        UserInfo.getInstance().setAppSecret(context.getApplicationContext(), this.appSecret);
        return this;
    }

    @Override
    public IMzqEntrance setPage(int page) {
        // Pages start at 1, so zero or negative values become 1; setPage(0) sends current 1.
        if (page < 1) {
            page = 1;
        }
        this.current = page;
        return this;
    }

    @Override
    public IMzqEntrance setCursor(int cursor) {
        // Negative cursors become 0, so setCursor(-5) sends cursor 0.
        if (cursor < 0) cursor = 0;
        this.cursor = cursor;
        return this;
    }

    @Override
    public IMzqEntrance setPageSize(int pageSize) {
        // Unlike page and cursor, size is not clamped, so zero or negative values are sent as
        // given.
        this.size = pageSize;
        return this;
    }

    @Override
    public IMzqEntrance setUserId(String userId) {
        // Same reset rule as setAppId, compared against the persisted third-party id. The field
        // also feeds the userId check in checkConfig.
        String old = UserInfo.getInstance().getThirdUserId(context.getApplicationContext());
        this.thirdUserId = userId;
        boolean userIdIsSame = true;//没有变化
        if (CommonUtils.isNotEmpty(this.thirdUserId) && CommonUtils.isNotEmpty(old)) {
            if (!this.thirdUserId.equals(old)) {
                userIdIsSame = false;
            }
        }
        if (!userIdIsSame) {
            LocalStore.clear(context);
            UserPresent.hasToken = false;
            UserPresent.tokenChecked = false;
        }
        UserInfo.getInstance().setThirdUserId(context.getApplicationContext(), this.thirdUserId);
        return this;
    }

    @Override
    public IMzqEntrance setGaid(String gaid) {
        // Persisted as given, with no change detection or reset.
        this.gaId = gaid;
        UserInfo.getInstance().setGaId(context.getApplicationContext(), this.gaId);
        return this;
    }

    @Override
    public IMzqEntrance setOaId(String oaId) {
        this.oaId = oaId;
        UserInfo.getInstance().setOaId(context.getApplicationContext(), this.oaId);
        return this;
    }

    @Override
    public IMzqEntrance setWxAppId(String wxAppId) {
        // Only persisted; this manager keeps no field for it.
        UserInfo.getInstance().setWxAppId(context.getApplicationContext(), wxAppId);
        return this;
    }

    @Override
    public IMzqEntrance setHeadPortrait(String url) {
        UserInfo.getInstance().setHeadPortrait(context.getApplicationContext(), url);
        return this;
    }

    @Override
    public IMzqEntrance setForegroundService(boolean isEnabledForegroundService) {
        // Unlike the other persisting setters, this one passes no context to UserInfo.
        UserInfo.getInstance().setEnabledForegroundService(isEnabledForegroundService);
        return this;
    }

    @Override
    public IMzqEntrance setNickName(String name) {
        UserInfo.getInstance().setNickName(context.getApplicationContext(), name);
        return this;
    }

    @Override
    public IMzqEntrance setApiDataCallBackListener(IApiDataCallBack apiDataCallBack) {
        // Replacing the listener also affects responses still in flight, since callbacks read this
        // field when they fire.
        this.mIApiDataCallBack = apiDataCallBack;
        return this;
    }

    @Override
    public IMzqEntrance setRunInUiThread(boolean runInUiThread) {
        this.runInUiThread = runInUiThread;
        return this;
    }

    @Override
    public IMzqEntrance setTaskOrderType(String orderType) {
        // Read only by loadOrderList.
        this.orderType = orderType;
        return this;
    }

    @Override
    public IMzqEntrance setTaskSubmitStatus(int submitStatus) {
        // Read only by loadApplyingOrder, as are the collection, old-flag, platform and sort
        // filters.
        this.submitStatus = submitStatus;
        return this;
    }

    @Override
    public IMzqEntrance setTaskCollectionId(int collectionId) {
        this.collectionId = collectionId;
        return this;
    }

    @Override
    public IMzqEntrance agreePrivacyStrategy(boolean agreePrivacyStrategy) {
        // checkConfig reads the field; the value is also persisted through UserInfo.
        this.agreePrivacyStrategy = agreePrivacyStrategy;
        UserInfo.getInstance().setAgreePrivacyStrategy(context.getApplicationContext(), this.agreePrivacyStrategy);
        return this;
    }

    @Override
    public IMzqEntrance enabledX5Core(boolean enabled) {
        // Sets a static flag on X5Helper, so it applies to the whole process.
        X5Helper.enabledX5 = enabled;
        return this;
    }

    @Override
    public IMzqEntrance setTaskOldFlag(int oldFlag) {
        this.oldFlag = oldFlag;
        return this;
    }

    @Override
    public IMzqEntrance setTaskPlatformId(int platformId) {
        this.platformId = platformId;
        return this;
    }

    @Override
    public IMzqEntrance setTaskSortStyle(int sortStyle) {
        this.sortStyle = sortStyle;
        return this;
    }

    @Override
    public String getMzqId() {
        // Without a context it returns an empty string; otherwise it returns the install id from
        // CommonUtils.
        if (context == null) {
            return "";
        }
        return CommonUtils.getInstallId(context.getApplicationContext());
    }
}
