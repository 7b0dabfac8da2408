/*
 * Assembles the client module from the builder's settings and serves the host's start, native-load
 * and activity calls. The host application context is replaced by a proxy that tries a
 * ModuleApplication first and falls back to the host, and each activity is wrapped the same way.
 * One lazily started ClientModuleUpdater run decides readiness: the module counts as ready only
 * when that update completes with false. loadNativeRuntime needs readiness to be already reached,
 * and createActivityDelegate relaunches the activity and ends the process when readiness turns out
 * false.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.htc.vr.client.abi.ActivityDelegate
import com.htc.vr.client.abi.ClientModule
import java.io.File
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

private const val WVR_RUNTIME_SO = "libwvr_runtime.so"

/**
 * @property config - Module config
 */
class MainClientModule(
    builder : MainClientModuleBuilder
) : ClientModule {

    data class Config(val hostVersionCode : Int,
                      val hostVersionName : String,
                      val moduleDir: File,
                      val applicationContext: Context,
                      val updateRequest : UpdateRequest?)

    data class UpdateRequest(val updateDir : File, val future : CompletableFuture<Boolean>)

    /**
     * This is declared before config because Kotlin runs property initializers in order, and
     * buildProxyApplication uses this factory while config is being built.
     */
    private val mProxyFactory : ProxyFactory = ProxyFactory(File(builder.moduleDir, "dexopt"))

    internal val config : Config = Config(builder.hostVersionCode,
                                          builder.hostVersionName,
                                          builder.moduleDir,
                                          buildProxyApplication(builder.applicationContext, builder.moduleDir),
                                          builder.updateRequest)

    init {
        Logger.i("MainClientModule: config=$config")
    }

    private fun buildProxyApplication(applicationContext: Context, moduleDir: File) : Context {
        val moduleApplication = ModuleApplication(applicationContext, moduleDir)
        // Calls go to the module application first, then fall back to the host context.
        val proxy = mProxyFactory.create<Context>(
                moduleApplication,
                applicationContext)
        moduleApplication.attachProxyApplicationContext(proxy)
        return proxy
    }

    private fun buildProxyActivity(activity: Activity) : Activity {
        // This uses the proxied application context from config, not the raw host context, so the
        // module activity's resources and assets come through the module application.
        val moduleActivity = ModuleActivity(config.applicationContext, activity)
        val proxy = mProxyFactory.create<Activity>(
                moduleActivity,
                activity)
        moduleActivity.proxy = proxy
        return proxy
    }

    /**
     * lazy is synchronized by default, so the updater is created and run only once even when
     * several callers reach this future at the same time.
     */
    private val moduleStart : CompletableFuture<Boolean> by lazy {
        Logger.d("MainClientModule: start")
        val installer = ClientModuleUpdater(config)
        val updateFuture = installer.updateAsync()
        updateFuture.thenApply{!it}
    }

    override fun startAsync() : CompletableFuture<Boolean> {
        return moduleStart
    }
    override fun loadNativeRuntime() : Long {
        // getNow(false) yields false while the future is pending, so this throws
        // IllegalStateException unless startAsync's future has already completed with true.
        check(moduleStart.getNow(false))
        Logger.i("MainClientModule loadNativeRuntime")
        return ClientModuleNative.loadLibrary(WVR_RUNTIME_SO)
    }

    override fun createActivityDelegate(activity: Activity) : ActivityDelegate {
        // If the future is already done, the callback runs at once on this thread; otherwise it
        // runs on whichever thread completes it, hence the hop to the main dispatcher. The
        // delegate is returned either way.
        moduleStart.thenAccept{
            Logger.i("MainClientModule module ready = $it")
            if(!it) {
                // Relaunch the activity in a fresh task and kill the process.
                CoroutineScope(Dispatchers.Main).launch {
                    val intent = activity.intent
                    // NEW_TASK together with CLEAR_TASK clears the existing task before the same
                    // intent starts the activity again.
                    intent.addFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK or
                                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS or
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION or
                                    Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                    System.exit(0)
                }
            }
        }
        return MainActivityDelegate(this, buildProxyActivity(activity))
    }

    override fun getVersionName(): String {
        return "5.1.1-u04"
    }

    override fun getVersionCode(): Int {
        return 5001001
    }
}
