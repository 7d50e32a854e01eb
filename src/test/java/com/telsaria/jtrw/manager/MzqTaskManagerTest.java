/*
 * Robolectric tests that drive MzqTaskManager against an in-process TaskServer. Each test gets a
 * fresh server on a free port and points ApiUrl.baseUrl at it. It also wipes the SDK's static
 * user, token and privacy state and configures a manager with a demo app, secret and user. API
 * results arrive through the IApiDataCallBack, which queues them as strings. nextAnswer runs the
 * main looper while polling that queue, because the tests expect delivery to be posted to the main
 * thread. Started activities are read back from the shadow activity and, where needed, built so
 * their loaded URL or toast can be checked.
 */
package com.telsaria.jtrw.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mzqsdk.hx.ApiUrl;
import com.mzqsdk.hx.DeviceInfo;
import com.mzqsdk.hx.UserPresent;
import com.telsaria.jtrw.impl.MzqPrivacyConfig;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;
import com.telsaria.jtrw.user.UserInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import taskserver.TaskServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MzqTaskManagerTest {
    private TaskServer server;
    private Activity activity;
    private MzqTaskManager manager;
    /**
     * The callback may fire off the test thread, hence a thread-safe queue. Each entry is "<code>
     * <data>" on success, for example "403 " when data is empty, or "failure <exception>" on
     * failure.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the port actually bound, so
        // baseUrl is read only after the constructor has started the server.
        server = new TaskServer(0);
        ApiUrl.baseUrl = server.url();
        // a new process would start with none of the SDK's static state
        UserInfo.mUserInfo = null;
        UserPresent.hasToken = false;
        UserPresent.tokenChecked = false;
        DeviceInfo.privacyConfig = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = new MzqTaskManager(activity);
        // TaskServer.token answers 403 unless appId and appSecret match an app in its data, and
        // 400 without a thirdUserId, so every test that reaches the API depends on these three
        // values.
        manager.setAppId("demo-app").setAppSecret("demo-secret").setUserId("u1001");
        manager.setApiDataCallBackListener(new IApiDataCallBack() {
            @Override
            public void onSuccess(int code, String data) {
                // A 200 with empty data becomes "200 ". Tests strip the first four characters to
                // get the JSON, which holds only for three-digit codes.
                answers.add(code + " " + data);
            }

            @Override
            public void onFailure(Exception e, String msg) {
                answers.add("failure " + e);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Waits about 10 s at most, in 200 rounds of 50 ms polls, and runs pending main-looper tasks
     * before each poll so that posted callbacks get delivered. It returns one answer and leaves
     * any later ones queued.
     */
    private String nextAnswer() throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        throw new AssertionError("no answer");
    }

    /**
     * Reads the token the SDK has stored; the first test expects "" after a real credential
     * change.
     */
    private String token() {
        return UserInfo.getInstance().getToken(activity);
    }

    @Test
    public void settersStoreAndARealChangeClearsTheStoredKey() throws Exception {
        manager.setNickName("Ann").setOaId("oa-1");
        assertEquals("demo-app", UserInfo.getInstance().getAppId(activity));
        assertEquals("u1001", UserInfo.getInstance().getThirdUserId(activity));
        assertEquals("Ann", UserInfo.getInstance().getNickName(activity));

        // Loading the task list makes the SDK fetch and store a token before the unchanged setters
        // are tried.
        manager.loadTaskList();
        nextAnswer();
        String token = token();
        // Setting the same appId and userId again must not count as a change, so the stored token
        // survives.
        manager.setAppId("demo-app").setUserId("u1001");
        assertEquals(token, token());

        // A different appId is expected to clear both the stored token and UserPresent.hasToken,
        // while still storing the new id.
        manager.setAppId("other-app");
        assertEquals("", token());
        assertFalse(UserPresent.hasToken);
        assertEquals("other-app", UserInfo.getInstance().getAppId(activity));
    }

    @Test
    public void openCallsStartTheActivityWhichLoadsItsPageWithTheToken() {
        // Each open call is paired by index with the /h5 page it should load: openTask→task,
        // openMyTask→myTask, releaseTask→release, openMyReleaseTask→myRelease.
        Runnable[] opens = {manager::openTask, manager::openMyTask, manager::releaseTask, manager::openMyReleaseTask};
        String[] pages = {"task", "myTask", "release", "myRelease"};
        for (int i = 0; i < opens.length; i++) {
            opens[i].run();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(MzqJtrwWebActivity.class.getName(), intent.getComponent().getClassName());
            // setup() runs the page's lifecycle; its URL is loaded only later, once a token is in
            // hand, hence the wait loop below.
            MzqJtrwWebActivity page = Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup().get();
            // The WebView is expected to be the first child of the page's content view.
            WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
            for (int wait = 0; wait < 200 && shadowOf(webView).getLastLoadedUrl() == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                sleep();
            }
            assertEquals(server.url() + "/h5/" + pages[i] + "?token=" + token(), shadowOf(webView).getLastLoadedUrl());
        }
    }

    @Test
    public void taskCenterShowsTheServersMessageWhenTheKeyIsRefused() {
        // With a wrong secret, TaskServer.token answers code 403 with msg "appId or appSecret is
        // wrong", and the page is expected to toast that msg unchanged.
        manager.setAppSecret("wrong-secret").openTask();
        Robolectric.buildActivity(MzqJtrwWebActivity.class, shadowOf(activity).getNextStartedActivity()).setup();

        for (int wait = 0; wait < 200 && ShadowToast.getTextOfLatestToast() == null; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep();
        }
        assertEquals("appId or appSecret is wrong", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void configCheckToastsTheFirstMissingItemAndStartsNothing() {
        // A second manager that was never configured. Items are then supplied one step at a time,
        // so each toast names the next gap: appId, then userId, then privacy consent.
        MzqTaskManager unconfigured = new MzqTaskManager(activity);
        unconfigured.openTask();
        assertEquals("未配置appId", ShadowToast.getTextOfLatestToast());

        unconfigured.setAppId("demo-app").setAppSecret("demo-secret");
        unconfigured.openMyTask();
        assertEquals("未配置userId", ShadowToast.getTextOfLatestToast());

        unconfigured.agreePrivacyStrategy(false).setUserId("u1001");
        unconfigured.releaseTask();
        assertEquals("请先阅读并同意app隐私政策内容!", ShadowToast.getTextOfLatestToast());
        // None of the three refused calls may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void taskDetailsOpenTheUrlWithTheToken() {
        // ByAPI takes a caller-supplied token. It is stored as the SDK's token and substituted for
        // #{token} in the url extra.
        manager.openTaskDetailsByAPI("http://h5.test/detail?id=2&token=#{token}", "given-token");
        assertEquals("given-token", token());
        assertEquals("http://h5.test/detail?id=2&token=given-token",
                shadowOf(activity).getNextStartedActivity().getStringExtra("url"));

        // BySDK uses the stored token, which here is the one stored by the previous call.
        manager.openTaskDetailsBySDK("http://h5.test/detail?id=3&token=#{token}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://h5.test/detail?id=3&token=given-token", intent.getStringExtra("url"));
        MzqJtrwWebActivity page = Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Unlike the open calls, this page's URL is already loaded right after setup(), without
        // any looper idling.
        assertEquals("http://h5.test/detail?id=3&token=given-token", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void replaceTokenReplacesOnlyTheTokenPlaceholder() {
        // Only #{token} is replaced; other #{...} placeholders stay as written, and a url without
        // the token placeholder comes back unchanged.
        assertEquals("h5?id=#{id}&t=abc", MzqTaskManager.replaceToken("h5?id=#{id}&t=#{token}", "abc"));
        assertEquals("h5?id=#{id}", MzqTaskManager.replaceToken("h5?id=#{id}", "abc"));
    }

    @Test
    public void loadTaskListDeliversTheOrders() throws Exception {
        manager.setTaskOrderType("1").setCursor(1).setPageSize(5).loadTaskList();

        String answer = nextAnswer();
        assertTrue(answer, answer.startsWith("200 "));
        // substring(4) drops the "200 " prefix, leaving the data JSON.
        JSONObject data = new JSONObject(answer.substring(4));
        assertEquals(1, data.getJSONArray("list").length());
        assertEquals(3, data.getJSONArray("list").getJSONObject(0).getInt("id"));
    }

    @Test
    public void loadMyTaskRecodeDeliversTheUsersRecords() throws Exception {
        // TaskServer.pageOf is 1-based. Page 2 with size 2 over the user's three records gives
        // from = (2-1)*2 = 2, so only the third record, id 13, is returned, while total still
        // counts all 3.
        manager.setPage(2).setPageSize(2).loadMyTaskRecode();

        JSONObject data = new JSONObject(nextAnswer().substring(4));
        assertEquals(3, data.getInt("total"));
        assertEquals(13, data.getJSONArray("records").getJSONObject(0).getInt("id"));
    }

    @Test
    public void loadApplyingOrderSendsTheFilters() throws Exception {
        // A first load makes sure a token is stored before the filtered call.
        manager.loadMyTaskRecode();
        nextAnswer();

        // TaskServer keeps only records whose submitStatus, collectionId and platformId equal
        // these non-zero values. sortStyle 2 then orders the survivors by id, descending. One
        // record, id 13, is expected to pass.
        manager.setTaskSubmitStatus(1).setTaskCollectionId(1).setTaskPlatformId(2).setTaskSortStyle(2);
        manager.loadApplyingOrder();

        JSONObject data = new JSONObject(nextAnswer().substring(4));
        assertEquals(1, data.getInt("total"));
        assertEquals(13, data.getJSONArray("records").getJSONObject(0).getInt("id"));
    }

    @Test
    public void refusedKeysAndTokensDeliverTheServersCode() throws Exception {
        // The wrong secret gives code 403 with null data, which the SDK delivers as an empty
        // string, so the queued answer is "403 ".
        manager.setAppSecret("wrong-secret").loadTaskList();
        assertEquals("403 ", nextAnswer());

        // Storing a token the server never issued makes its next API call fail the server's token
        // lookup, which answers 401.
        manager.openTaskDetailsByAPI("http://h5.test/detail?token=#{token}", "unknown-token");
        manager.loadMyTaskRecode();
        assertEquals("401 ", nextAnswer());
    }

    @Test
    public void noServerDeliversFailure() throws Exception {
        // With the server stopped, the connection is refused, and the exception reaches onFailure
        // instead of onSuccess.
        server.stop();

        manager.loadTaskList();

        assertTrue(nextAnswer().startsWith("failure java.net.ConnectException"));
    }

    @Test
    public void releaseStopsLaterAnswers() throws Exception {
        manager.loadTaskList();
        nextAnswer();

        // released after the answer has been checked, before its posted delivery runs
        manager.loadTaskList();
        // Sleeps until the main looper has a pending task, meaning the second answer's delivery
        // has been posted. That way release() runs between posting and delivery.
        for (int wait = 0; wait < 200 && shadowOf(Looper.getMainLooper()).isIdle(); wait++) {
            sleep();
        }
        manager.release();
        // Running the posted delivery now must not reach the callback.
        shadowOf(Looper.getMainLooper()).idle();

        // Calls made after release must not answer either; the 500 ms sleep gives their requests
        // time to finish.
        manager.loadTaskList();
        manager.loadMyTaskRecode();

        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // The first answer was taken off the queue by nextAnswer, so any entry here came after
        // release.
        assertTrue(answers.isEmpty());
    }

    @Test
    public void tokenParamsCarryTheProfileAndTheIdsStay() throws Exception {
        // Robolectric lets the test set ANDROID_ID, so its presence or absence in the params can
        // be checked.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
        manager.setNickName("Ann").setHeadPortrait("http://img.test/a.png").setOaId("oa-1");

        // getTokenParams is expected to be Base64 of a UTF-8 JSON object. That object carries the
        // profile fields, the third user id, androidId and the same mzqId that getMzqId returns.
        JSONObject params = new JSONObject(new String(Base64.decode(manager.getTokenParams(), Base64.DEFAULT), "UTF-8"));
        assertEquals("Ann", params.getString("nickName"));
        assertEquals("http://img.test/a.png", params.getString("avatarUrl"));
        assertEquals("oa-1", params.getString("oaId"));
        assertEquals("u1001", params.getString("thirdUserId"));
        assertEquals("android-1", params.getString("androidId"));
        assertEquals(manager.getMzqId(), params.getString("mzqId"));

        // A privacy config that refuses the Android ID must drop androidId from the params.
        manager.setPrivacyConfig(new MzqPrivacyConfig() {
            @Override
            public boolean isCanUseAndroidId() {
                return false;
            }
        });
        // mzqId is read before the user change, and the test expects it to be unchanged afterwards
        // and non-empty.
        String mzqId = manager.getMzqId();
        manager.setUserId("u2002");
        params = new JSONObject(new String(Base64.decode(manager.getTokenParams(), Base64.DEFAULT), "UTF-8"));
        assertFalse(params.has("androidId"));
        assertEquals(mzqId, manager.getMzqId());
        assertNotEquals("", mzqId);
    }

    /**
     * An interrupt becomes a test failure, so callers need not declare InterruptedException.
     */
    private static void sleep() {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
