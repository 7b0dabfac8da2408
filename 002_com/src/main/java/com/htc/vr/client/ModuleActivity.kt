/*
 * Acts as the module-side Activity behind an activity proxy. It answers application context,
 * application info, assets and resources from the module application context, and classes from the
 * module's own loader. proxy must be set before the inflater is first used. Views are then
 * inflated with the proxy as their context and styled by a module theme seeded from the host
 * activity's theme.
 */
package com.htc.vr.client

import android.app.Activity
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.view.LayoutInflater

internal class ModuleActivity(private val mApplicationContext : Context,
                              private val mActivity : Activity) : Activity() {

    lateinit var proxy : Activity

    override fun getApplicationContext(): Context {
        return mApplicationContext
    }
    override fun getApplicationInfo(): ApplicationInfo {
        return mApplicationContext.applicationInfo
    }
    override fun getAssets(): AssetManager {
        return mApplicationContext.assets
    }

    override fun getClassLoader(): ClassLoader {
        // This is the loader that loaded this class, so class lookups resolve against the module's
        // code.
        return javaClass.classLoader
    }

    override fun getResources(): Resources {
        // Resources come from the module application context.
        return mApplicationContext.resources
    }

    private val mInflater : LayoutInflater by lazy {
        LayoutInflater.from(mActivity.baseContext).cloneInContext(proxy)
    }


    override fun getSystemService(name: String): Any? {
        if(name == Context.LAYOUT_INFLATER_SERVICE){
            return mInflater
        }
        return super.getSystemService(name)
    }

    private val mTheme : Resources.Theme by lazy {
        val theme = this.resources.newTheme()
        mActivity.baseContext.theme?.let {
            theme.setTo(it)
        }
        theme
    }

    override fun getTheme(): Resources.Theme {
        return mTheme
    }
}
