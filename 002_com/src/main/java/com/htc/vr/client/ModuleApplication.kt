/*
 * Presents a module APK as an Application. It reports a copy of the host app's ApplicationInfo
 * whose source paths point at client-module.apk in the module directory. Its resources and assets
 * are loaded from that APK through the package manager. The application context is supplied later,
 * so attachProxyApplicationContext must run before getApplicationContext is called.
 */
package com.htc.vr.client

import android.app.Application
import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.res.AssetManager
import android.content.res.Resources
import android.os.Parcel
import java.io.File

internal class ModuleApplication(applicationContext: Context, moduleDir: File): Application() {

  private val mApplicationInfo: ApplicationInfo =
    cookApplicationInfo(applicationContext, moduleDir)

  /**
   * Must stay below mApplicationInfo: property initialisers run in declaration order, and
   * cookResources reads mApplicationInfo.
   */
  private val mResources: Resources =
    cookResources(applicationContext)

  /**
   * Until attachProxyApplicationContext runs, getApplicationContext throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var mProxyApplicationContext: Context

  fun attachProxyApplicationContext(proxyApplicationContext: Context) {
    mProxyApplicationContext = proxyApplicationContext
  }

  private fun cookApplicationInfo(applicationContext: Context, moduleDir: File):
    ApplicationInfo {

    val applicationInfo = applicationContext.applicationInfo
    // Same info as the host app, but pointing at the module's APK
    return cloneApplicationInfo(applicationInfo).apply {
      val moduleApk = File(
        moduleDir,
        "client-module.apk"
      )

      sourceDir = moduleApk.absolutePath
      publicSourceDir = moduleApk.absolutePath
    }
  }

  // Deep copy through a parcel round trip
  private fun cloneApplicationInfo(applicationInfo: ApplicationInfo): ApplicationInfo {
    val parcel =
      Parcel.obtain()
    applicationInfo.writeToParcel(
      parcel,
      0
    )
    // Rewinds the parcel after writing; without this, createFromParcel would read from the end of
    // the written data.
    parcel.setDataPosition(0)
    val clone =
      ApplicationInfo.CREATOR.createFromParcel(parcel)
    parcel.recycle()
    return clone
  }

  private fun cookResources(applicationContext: Context): Resources {
    val packageManager = applicationContext.packageManager
    return packageManager.getResourcesForApplication(mApplicationInfo)
  }

  override fun getApplicationContext(): Context {
    return mProxyApplicationContext
  }

  override fun getApplicationInfo(): ApplicationInfo {
    return mApplicationInfo
  }

  override fun getAssets(): AssetManager {
    return mResources.assets
  }

  /**
   * Classes are resolved through the loader that loaded this class, not a loader built for the
   * module APK.
   */
  override fun getClassLoader(): ClassLoader {
    return javaClass.classLoader
  }

  override fun getResources(): Resources {
    return mResources
  }
}
