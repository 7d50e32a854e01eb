/*
 * Exposes two JS-callable methods that forward a uni-app page's requests to the AdManager SDK.
 * init passes credential strings from the options object and reports a result. openH5Task opens
 * the task page. Both reply through the optional callback and skip it when it is null.
 */
package uni.dcloud.io.mylibrary;

import android.app.Activity;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.mdad.sdk.mduisdk.AdManager;
import com.mdad.sdk.mduisdk.CommonCallBack;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Uni-app module bridging JS calls to AdManager; both methods run off the UI thread, take the
 * context from the host's instance and read every other argument from the options object.
 */
public class MyTest extends UniModule {
    private String TAG="testModule";
    @UniJSMethod(uiThread = false)
    public void init(JSONObject options, UniJSCallback callback) {
        Log.e(TAG,"testAsyncFunc--"+options.keySet());

        // A one-element array lets the anonymous callback set a flag that this method can still
        // read; isInit reports whatever the flag holds when init returns.
        final Boolean[] isInit = {false};
        // Each option is cast to String, so a missing key passes null and a non-string value
        // throws ClassCastException.
        AdManager.getInstance(mUniSDKInstance.getContext()).init(mUniSDKInstance.getContext(), (String) options.get("cid"), (String) options.get("cuid"), (String) options.get("key"), (String) options.get("cimei"), (String) options.get("cextra"), new CommonCallBack() {
            @Override
            public void onSuccess(String s) {
                isInit[0] =true;
                Log.e(TAG,"onSuccess--"+s);
            }

            @Override
            public void onFailure(String s) {
                isInit[0] =false;
                Log.e(TAG,"onFailure--"+s);
            }
        });

        if (callback != null) {
            JSONObject data = new JSONObject();
            // The code is "success" whatever isInit holds.
            data.put("code", "success");
            data.put("isInit", isInit[0]);
            data.put("options", options);
            callback.invoke(data);

        }
    }

    /**
     * The host context is cast to Activity before openH5Task runs, so it must be an Activity; the
     * second argument is fixed at 1.
     */
    @UniJSMethod(uiThread = false)
    public void openH5Task(JSONObject options, UniJSCallback callback) {
//        打开任务页面
        AdManager.getInstance(mUniSDKInstance.getContext()).openH5Task((Activity) mUniSDKInstance.getContext(),1);
        if (callback != null) {
            JSONObject data = new JSONObject();
            data.put("code", "拉起成功");
            callback.invoke(data);
        }
    }
}
