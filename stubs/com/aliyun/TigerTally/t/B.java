package com.aliyun.TigerTally.t;

import java.util.UUID;

/**
 * Stand-in for the captcha's native security core (not rebuilt here): genericNt7(0) makes a new
 * trace id on each call, genericNt7(1) gives a minimal slider page that reads TTJsBridge.getOption()
 * and, slid to the end, answers TTJsBridge.onSuccess with values made on the page; genericNt6 keeps
 * the last result.
 */
public final class B {
    private static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"></head>"
            + "<body style=\"font-family:sans-serif;margin:16px;color:#212121\">"
            + "<h3 id=\"title\">Slide to the end</h3><p id=\"desc\"></p>"
            + "<input id=\"slider\" type=\"range\" min=\"0\" max=\"100\" value=\"0\" style=\"width:100%\">"
            + "<p id=\"trace\" style=\"color:#616161;font-size:12px\"></p>"
            + "<script>"
            + "var o=JSON.parse(TTJsBridge.getOption()),s=document.getElementById('slider'),done=false;"
            + "function set(id,text){if(text)document.getElementById(id).textContent=text;}"
            + "function fresh(){return Math.random().toString(36).slice(2)+Date.now().toString(36);}"
            + "set('title',o.titleText);set('desc',o.descText);"
            + "if(!o.hideTraceId)set('trace','traceId: '+o.traceId);"
            + "s.style.accentColor=o.slideColor||'#1E88E5';"
            + "s.onchange=function(){if(done)return;"
            + "if(s.value==s.max){done=true;TTJsBridge.onSuccess(fresh(),o.traceId,fresh());}else{s.value=0;}};"
            + "</script></body></html>";

    private static String[] lastResult;

    private B() {
    }

    public static String genericNt7(int what) {
        if (what == 0) {
            return UUID.randomUUID().toString().replace("-", "");
        }
        return what == 1 ? PAGE : "";
    }

    public static void genericNt6(String token, String traceId, String sessionId) {
        lastResult = new String[]{token, traceId, sessionId};
    }
}
