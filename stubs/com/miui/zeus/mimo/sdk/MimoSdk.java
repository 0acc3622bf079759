package com.miui.zeus.mimo.sdk;

import android.content.Context;

/**
 * Stand-in for the Mimo ad SDK's entry point, which no registry serves: init always succeeds.
 */
public class MimoSdk {

    public interface InitCallback {

        void success();

        void fail(int code, String msg);
    }

    public static void init(Context context, InitCallback callback) {
        callback.success();
    }
}
