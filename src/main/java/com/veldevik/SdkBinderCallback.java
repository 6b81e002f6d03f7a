package com.veldevik;

/** Answers a bridge call to the game's script: result is "success", "fail" or the call's name; json its data. */
public interface SdkBinderCallback {
    void onFinish(String result, String json);
}
