/*
 * Runs one JUnit test under Robolectric from a plain main method and prints what three components
 * give back. These are the MyTest module's init and openH5Task callbacks with the "AdManager" log
 * lines, a TTCaptcha answered through its JavaScript bridge, and MzqTaskManager's requests and
 * task page against a local TaskServer. The third part depends on order: ApiUrl.baseUrl points at
 * the server before the manager sends anything. Answers from other threads pass through a queue
 * that await drains while running the main looper's posted work.
 */
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.aliyun.TigerTally.captcha.api.TTCaptcha;
import com.aliyun.TigerTally.captcha.core.TTJsBridge;
import com.mzqsdk.hx.ApiUrl;
import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.mzqjtrw.activity.MzqJtrwWebActivity;
import com.telsaria.jtrw.mzqjtrw.impl.IApiDataCallBack;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import taskserver.TaskServer;
import uni.dcloud.io.mylibrary.MyTest;

import static org.robolectric.Shadows.shadowOf;

/**
 * The library's example, not a test: it plays the app and the host for the three parts under
 * Robolectric, their host here, and prints what comes back. Run: mvn -q test-compile exec:exec@example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    public static void main(String[] args) {
        // Going through JUnitCore lets RobolectricTestRunner build the Android environment, which
        // calling run() directly would skip.
        Result result = new JUnitCore().run(Example.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit code is 0 only when no test failed, so a script can check it.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume, so it can host dialogs and
        // record started activities.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // 1. The host's JavaScript calls the module; the host hands the module its page's Activity.
        MyTest module = new MyTest();
        module.mUniSDKInstance = new UniSDKInstance(activity);
        JSONObject options = new JSONObject();
        options.put("cid", "cid-42");
        options.put("cuid", "user-7");
        options.put("key", "key-42");
        options.put("cimei", "imei-7");
        options.put("cextra", "");
        // Both callbacks cast data to JSONObject, so any other type would throw ClassCastException
        // inside the callback.
        module.init(options, data -> System.out.println("MyTest.init -> code=" + ((JSONObject) data).get("code")
                + ", isInit=" + ((JSONObject) data).get("isInit")));
        module.openH5Task(options, data -> System.out.println("MyTest.openH5Task -> code=" + ((JSONObject) data).get("code")));
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            System.out.println("  ad SDK: " + item.msg);
        }

        // 2. The app shows a captcha; the example answers through the bridge as the page would.
        TTCaptcha.TTOption option = new TTCaptcha.TTOption();
        option.titleText = "Slide to verify";
        TTCaptcha captcha = new TTCaptcha(activity, option, new TTCaptcha.TTListener() {
            @Override
            public void success(TTCaptcha ttCaptcha, String data) {
                System.out.println("TTCaptcha -> success, session " + data);
            }

            @Override
            public void failed(TTCaptcha ttCaptcha, String msg) {
                System.out.println("TTCaptcha -> failed: " + msg);
            }

            @Override
            public void error(TTCaptcha ttCaptcha, int code, String msg) {
                System.out.println("TTCaptcha -> error " + code + ": " + msg);
            }
        });
        captcha.show();
        // getLatestDialog is the dialog show() just opened, and the first child of its content
        // view is the captcha WebView, as TTCaptchaTest also relies on.
        WebView captchaView = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        // The shadow keeps objects added with addJavascriptInterface, so the example calls the
        // bridge's methods as the page's script would.
        TTJsBridge bridge = (TTJsBridge) shadowOf(captchaView).getJavascriptInterface("TTJsBridge");
        System.out.println("captcha page reads options " + bridge.getOption());
        // The arguments are a random token, the trace id and a session text, and the listener's
        // success receives the third. That text is "session-" plus the trace id's first 8
        // characters, so a trace id shorter than 8 would throw here.
        bridge.onSuccess(UUID.randomUUID().toString(), captcha.getTraceId(), "session-" + captcha.getTraceId().substring(0, 8));
        captcha.dismiss();

        // 3. The task center against the task server stand-in.
        TaskServer server = new TaskServer(0);
        // This must come before any request, since ApiUrl.get prefixes every path with baseUrl.
        ApiUrl.baseUrl = server.url();
        // Callbacks run on other threads; the blocking queue hands each answer to this thread.
        BlockingQueue<String> answers = new LinkedBlockingQueue<>();
        MzqTaskManager manager = new MzqTaskManager(activity);
        manager.setAppId("demo-app").setAppSecret("demo-secret").setUserId("u1001").setNickName("Ann");
        manager.setApiDataCallBackListener(new IApiDataCallBack() {
            @Override
            public void onSuccess(int code, String data) {
                answers.add(code + " " + data);
            }

            @Override
            public void onFailure(Exception e, String msg) {
                answers.add("failure " + e);
            }
        });
        manager.loadTaskList();
        System.out.println("loadTaskList -> " + await(answers));
        // Each load is awaited before the next starts, so the two answers cannot swap places in
        // the queue.
        manager.loadMyTaskRecode();
        System.out.println("loadMyTaskRecode -> " + await(answers));

        manager.openTask();
        // Robolectric records the Intent instead of launching it, so the example builds
        // MzqJtrwWebActivity from that Intent itself.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MzqJtrwWebActivity page = Robolectric.buildActivity(MzqJtrwWebActivity.class, intent).setup().get();
        WebView pageView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Without a "url" extra the page loads only after the token callback reaches the main
        // thread. So this loop runs posted work and sleeps, for up to 200 rounds of 50 ms, about
        // 10 s.
        for (int i = 0; i < 200 && shadowOf(pageView).getLastLoadedUrl() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        String url = shadowOf(pageView).getLastLoadedUrl();
        System.out.println("openTask -> the task center loads " + url);
        try (InputStream in = new URL(url).openStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter matches only at the input's start, so next() returns the whole
            // body.
            System.out.println("  " + scanner.useDelimiter("\\A").next());
        }
        server.stop();
    }

    /**
     * Each round runs the main looper's posted work, then waits up to 50 ms for an answer; after
     * 200 empty rounds, about 10 s, it returns "no answer".
     */
    private static String await(BlockingQueue<String> answers) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String answer = answers.poll(50, TimeUnit.MILLISECONDS);
            if (answer != null) {
                return answer;
            }
        }
        return "no answer";
    }
}
