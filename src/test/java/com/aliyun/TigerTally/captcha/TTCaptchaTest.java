/*
 * Robolectric tests of TTCaptcha that record each listener call as a string in results, so a whole
 * sequence can be compared, e.g. "[error 1002 no internet]". The show helper opens a captcha and
 * returns the TTJsBridge on its WebView, which tests call directly as the page's script would. The
 * cases cover the built-in page with option passing and success, and a custom URL with a given
 * trace id. They also cover HTTP errors for the main frame only, no network, malformed success
 * answers, failed and error calls, and cancelling with back.
 */
package com.aliyun.TigerTally.captcha;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.aliyun.TigerTally.captcha.api.TTCaptcha;
import com.aliyun.TigerTally.captcha.core.TTJsBridge;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The runner supplies the Android classes and shadows such as ShadowDialog and the looper shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class TTCaptchaTest {
    private Activity activity;
    /**
     * JUnit creates a new instance per test method, so each test starts with empty results.
     */
    private final List<String> results = new ArrayList<>();
    private final TTCaptcha.TTListener listener = new TTCaptcha.TTListener() {
        @Override
        public void success(TTCaptcha ttCaptcha, String data) {
            results.add("success " + data);
        }

        @Override
        public void failed(TTCaptcha ttCaptcha, String msg) {
            results.add("failed " + msg);
        }

        @Override
        public void error(TTCaptcha ttCaptcha, int code, String msg) {
            results.add("error " + code + " " + msg);
        }
    };

    @Before
    public void setUp() {
        // Each test gets a fresh resumed Activity whose window can host the captcha dialog.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private WebView webView(Dialog dialog) {
        // The dialog's content frame holds the WebView as its first child.
        View content = dialog.findViewById(android.R.id.content);
        return (WebView) ((ViewGroup) content).getChildAt(0);
    }

    /**
     * Tests pass null here to exercise TTCaptcha with no option.
     */
    private TTJsBridge show(TTCaptcha.TTOption option) {
        new TTCaptcha(activity, option, listener).show();
        // getLatestDialog returns the most recently shown dialog, the one show() just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return (TTJsBridge) shadowOf(webView(dialog)).getJavascriptInterface("TTJsBridge");
    }

    @Test
    public void showLoadsThePageAndTheBridgeReportsSuccess() throws Exception {
        TTCaptcha.TTOption option = new TTCaptcha.TTOption();
        // The title holds an apostrophe and a backslash, so the test checks that both survive the
        // JSON text and the JavaScript literal.
        option.titleText = "Don't slide \\ yet";
        TTCaptcha captcha = new TTCaptcha(activity, option, listener);
        captcha.show();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = webView(dialog);
        // Without customUri the page is loaded as inline HTML via loadDataWithBaseURL, and that
        // HTML calls TTJsBridge.onSuccess.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("TTJsBridge.onSuccess"));
        // With no trace id given, one is generated.
        assertFalse(captcha.getTraceId().isEmpty());

        TTJsBridge bridge = (TTJsBridge) shadowOf(webView).getJavascriptInterface("TTJsBridge");
        // getOption is JSON text that carries the trace id and the title.
        JSONObject pageOption = new JSONObject(bridge.getOption());
        assertEquals(captcha.getTraceId(), pageOption.getString("traceId"));
        assertEquals("Don't slide \\ yet", pageOption.getString("titleText"));
        String script = bridge.getOptionJsCode();
        // Stripping "javascript:ttSetOption(" and the final ")" leaves the argument literal.
        // JSONTokener must parse it back to exactly getOption's text, so the option reaches the
        // page as one quoted string, e.g. ttSetOption("{...}") gives {...}.
        String literal = script.substring("javascript:ttSetOption(".length(), script.length() - 1);
        assertEquals(bridge.getOption(), new JSONTokener(literal).nextValue());

        // The third argument reaches the listener's success unchanged.
        bridge.onSuccess("token-1", captcha.getTraceId(), "session-1");
        assertEquals("[success session-1]", results.toString());

        captcha.dismiss();
        assertFalse(dialog.isShowing());
        // Destruction is checked only after idling the main looper, since it may run as posted
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).wasDestroyCalled());
    }

    @Test
    public void customPageAndGivenTraceIdAreKept() {
        TTCaptcha.TTOption option = new TTCaptcha.TTOption();
        // With customUri the page is loaded with loadUrl, and no inline HTML is loaded.
        option.customUri = "https://captcha.example/page";
        option.traceId = "trace-given";
        TTCaptcha captcha = new TTCaptcha(activity, option, listener);
        captcha.show();

        assertEquals("trace-given", captcha.getTraceId());
        WebView webView = webView(ShadowDialog.getLatestDialog());
        assertEquals("https://captcha.example/page", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getLastLoadDataWithBaseURL());
    }

    @Test
    public void onlyAFailedPageIsAnHttpError() {
        show(null);
        WebView webView = webView(ShadowDialog.getLatestDialog());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // A 404 for a request that is not for the main frame causes no listener call.
        client.onReceivedHttpError(webView, request(false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals("[]", results.toString());

        client.onReceivedHttpError(webView, request(true), new WebResourceResponse("text/html", null, 500, "Server Error", null, null));
        // A main-frame failure gives code 1004 with "status:reason", so 500 and "Server Error"
        // give "500:Server Error".
        assertEquals("[error 1004 500:Server Error]", results.toString());
    }

    /**
     * A minimal request whose only varying part is isForMainFrame.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse("https://captcha.example/icon.png");
            }

            public boolean isForMainFrame() {
                return mainFrame;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }

    @Test
    public void noNetworkGivesErrorAndNoDialog() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no network left, show reports 1002 before any dialog is made.
        shadowOf(connectivity).clearAllNetworks();

        new TTCaptcha(activity, null, listener).show();

        assertEquals("[error 1002 no internet]", results.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void incompleteSuccessFailedAndErrorReachTheListener() {
        TTJsBridge bridge = show(null);

        // An empty session and a null token each count as abnormal data and give 1003. onFailed
        // then passes its message as is, and onError arrives as 1005.
        bridge.onSuccess("token-1", "trace-1", "");
        bridge.onSuccess(null, "trace-1", "session-1");
        bridge.onFailed("wrong slide");
        bridge.onError("page broke");

        assertEquals("[error 1003 js callback data is abnormal, error 1003 js callback data is abnormal, "
                + "failed wrong slide, error 1005 page broke]", results.toString());
    }

    @Test
    public void cancelByBackGivesDismissError() {
        show(null);
        Dialog dialog = ShadowDialog.getLatestDialog();

        // Back cancels the dialog, and idling runs the dismiss handling that reports 1100.
        dialog.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("[error 1100 active dismiss]", results.toString());
    }
}
