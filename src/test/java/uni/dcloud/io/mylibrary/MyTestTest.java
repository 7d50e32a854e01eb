/*
 * Tests of the MyTest module, run with stub host and ad SDK classes. Each test gives the module a
 * UniSDKInstance over a fresh activity plus a full options object, then collects what the module
 * passes to its callback. The stub AdManager logs openH5Task under tag AdManager only after a
 * successful init, so that log line shows a page was asked for.
 */
package uni.dcloud.io.mylibrary;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyTestTest {
    private final MyTest module = new MyTest();
    private final List<JSONObject> answers = new ArrayList<>();
    private JSONObject options;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The host normally sets this field before calling a module, so the test sets it by hand.
        module.mUniSDKInstance = new UniSDKInstance(activity);
        options = new JSONObject();
        options.put("cid", "cid-1");
        options.put("cuid", "user-1");
        options.put("key", "key-1");
        options.put("cimei", "imei-1");
        options.put("cextra", "extra");
    }

    @Test
    public void initAnswersSuccessWithTheOptions() {
        module.init(options, data -> answers.add((JSONObject) data));

        JSONObject answer = answers.get(0);
        assertEquals("success", answer.get("code"));
        assertEquals(true, answer.get("isInit"));
        assertSame(options, answer.get("options"));
    }

    @Test
    public void initWithoutCidIsNotInitialised() {
        // An empty cid fails the stub's init, yet the module is still expected to answer code
        // "success", only with isInit false.
        options.put("cid", "");

        module.init(options, data -> answers.add((JSONObject) data));

        assertEquals("success", answers.get(0).get("code"));
        assertEquals(false, answers.get(0).get("isInit"));
    }

    @Test
    public void openH5TaskAsksForPageTypeOneAfterInit() {
        // The null callback means init runs here only so that the stub AdManager is initialised.
        module.init(options, null);
        module.openH5Task(options, data -> answers.add((JSONObject) data));

        assertEquals("拉起成功", answers.get(0).get("code"));
        boolean opened = false;
        // ShadowLog records android.util.Log calls, so the stub's info line proves that page type
        // 1 was requested.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdManager")) {
            opened |= item.msg.startsWith("openH5Task: page type 1 from android.app.Activity");
        }
        assertTrue(opened);
    }
}
