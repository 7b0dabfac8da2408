package com.htc.vr.client.abi;

import android.content.Context;

import java.io.File;
import java.util.concurrent.CompletableFuture;

/**
 * Built by the host by name; the host sets its version, the module directory and the application
 * context, then calls build.
 */
public interface ClientModuleBuilder {
    void setHostVersionCode(int hostVersionCode);

    void setHostVersionName(String hostVersionName);

    void setModuleDir(File moduleDir);

    void setApplicationContext(Context applicationContext);

    CompletableFuture<Boolean> requestUpdateAsync(File moduleUpdateDir);

    ClientModule build();
}
