package com.htc.vr.client.abi;

import android.app.Activity;

import java.util.concurrent.CompletableFuture;

/**
 * The client module as the host sees it: started once, then asked for the native runtime and for
 * one ActivityDelegate per host activity.
 */
public interface ClientModule {
    CompletableFuture<Boolean> startAsync();

    long loadNativeRuntime();

    ActivityDelegate createActivityDelegate(Activity activity);

    String getVersionName();

    int getVersionCode();
}
