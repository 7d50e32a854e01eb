package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the host program's callback that carries a module's answer back to JavaScript.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
