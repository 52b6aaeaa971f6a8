/*
 * Declares a one-method callback that receives a single boolean outcome.
 */
package app.callback2;

/**
 * 接收布尔结果的回调接口
 */
public interface BooleanCallback {
    void onResult(boolean ok);
}
