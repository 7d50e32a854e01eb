/*
 * Shows a JavaScript-enabled WebView as the whole screen. Without a "url" extra it picks a page
 * name from taskType and isMyTask and passes it to UserPresent.init as the action. onInitSuccess
 * then loads baseUrl + "/h5/" + name with the stored token. Errors only show a toast, and since
 * callbacks may come from a pool thread, each one moves to the UI thread.
 */
package com.telsaria.jtrw.mzqjtrw.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mzqsdk.hx.ApiUrl;
import com.mzqsdk.hx.CommonUtils;
import com.mzqsdk.hx.IInitCallBack;
import com.mzqsdk.hx.UserPresent;
import com.telsaria.jtrw.manager.MzqTaskManager;
import com.telsaria.jtrw.user.UserInfo;

/**
 * 任务中心页面: loads the extra "url" when given; otherwise gets the key through UserPresent and
 * loads the task center page for "taskType" and "isMyTask".
 */
public class MzqJtrwWebActivity extends Activity implements IInitCallBack {
    private WebView webView;
    private UserPresent userPresent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient keeps page navigation inside this WebView.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        if (CommonUtils.isNotEmpty(url)) {
            webView.loadUrl(url);
            // Returning here leaves userPresent null, which onDestroy checks for.
            return;
        }
        // The defaults TASK_TYPE_TASK and false give "task", while TASK_TYPE_RELEASE with isMyTask
        // true gives "myRelease"; taskType is also sent as the token request's "type".
        int taskType = getIntent().getIntExtra("taskType", MzqTaskManager.TASK_TYPE_TASK);
        boolean isMyTask = getIntent().getBooleanExtra("isMyTask", false);
        String page;
        if (taskType == MzqTaskManager.TASK_TYPE_RELEASE) {
            page = isMyTask ? "myRelease" : "release";
        } else {
            page = isMyTask ? "myTask" : "task";
        }
        userPresent = new UserPresent(this);
        userPresent.init(this, page, taskType);
    }

    @Override
    protected void onDestroy() {
        if (userPresent != null) {
            // Clearing the listener keeps a late token answer from loading into the destroyed
            // WebView.
            userPresent.listener = null;
        }
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onInitSuccess(final String page) {
        runOnUiThread(() -> webView.loadUrl(ApiUrl.get("/h5/" + page) + "?token=" + UserInfo.getInstance().getToken(this)));
    }

    @Override
    public void onInitError(int code, final String backMsg, String dataContent) {
        runOnUiThread(() -> CommonUtils.showToast(this, backMsg));
    }

    @Override
    public void onInitFail(Exception e, final String backMsg) {
        runOnUiThread(() -> CommonUtils.showToast(this, backMsg));
    }
}
