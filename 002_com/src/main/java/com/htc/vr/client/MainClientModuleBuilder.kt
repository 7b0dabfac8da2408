/*
 * Collects host settings through the ClientModuleBuilder setters. build passes the builder itself
 * to MainClientModule, whose constructor reads every field at once, so the four setters must run
 * before build or the notNull and lateinit properties throw. The update request is optional.
 */
package com.htc.vr.client

import android.content.Context
import com.htc.vr.client.abi.ClientModule
import com.htc.vr.client.abi.ClientModuleBuilder
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlin.properties.Delegates

class MainClientModuleBuilder: ClientModuleBuilder {
    internal var hostVersionCode by Delegates.notNull<Int>()
    internal lateinit var hostVersionName : String
    internal lateinit var moduleDir: File
    internal lateinit var applicationContext: Context
    internal var updateRequest : MainClientModule.UpdateRequest? = null

    override fun setHostVersionCode(hostVersionCode: Int) {
        this.hostVersionCode = hostVersionCode
    }

    override fun setHostVersionName(hostVersionName: String) {
        this.hostVersionName = hostVersionName
    }

    override fun setModuleDir(moduleDir: File) {
        this.moduleDir = moduleDir
    }

    override fun setApplicationContext(applicationContext: Context) {
        this.applicationContext = applicationContext
    }

    /**
     * The returned future is the same one stored in the request, so whatever completes
     * config.updateRequest.future also settles the caller's future. A second call replaces the
     * first request.
     */
    override fun requestUpdateAsync(moduleUpdateDir: File) : CompletableFuture<Boolean> {
        val future = CompletableFuture<Boolean>()
        this.updateRequest = MainClientModule.UpdateRequest(moduleUpdateDir, future)
        return future
    }

    override fun build(): ClientModule {
        return MainClientModule(
                this
        )
    }
}
