/*
 * Connects an activity to Android's platform VR features and to a native performance manager. The
 * constructor starts the native manager, and triggerClientReady, triggerClientPause and
 * onVRActivityDestroy resume, pause and destroy it. The owner activity arrives in onCreate and is
 * needed by the platform calls that go through it. Configuration text read through getConfigValue
 * sets the flags and strings that setVrModeEnable later uses to build its prompt dialog when the
 * VR listener component is refused. The remaining methods wrap API-level-gated platform calls for
 * sustained performance, the VR thread and exclusive cores, and sample /proc/stat to report CPU
 * use between calls.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VRVrModeService extends VRBaseServiceConnector {
  private final String TAG = "VRVrModeService";
  /**
   * Set from the show_enable_notify config key; when true, setVrModeEnable shows a prompt dialog
   * if the listener component is refused.
   */
  private boolean mShowEnableNofity = false;
  /**
   * When true the dialog's OK button opens the system VR listener settings; when false the dialog
   * shows navigate_to_vrhelper_context in place of the content text.
   */
  private boolean mNavigateToVRhelper = false;
  /**
   * Follows the last state passed to a successful setVrModeEnabled call and stays unchanged when
   * that call throws.
   */
  private boolean mAndroidVRModeEnabled = false;
  /**
   * Title, content and alternate message come from the three "&&"-separated parts of the text-hint
   * config value.
   */
  private String enableWaveVRServiceTextHintTitle = "";
  private String enableWaveVRServiceTextHintContent = "";
  private String navigate_to_vrhelper_context = "";

  /**
   * Aggregate CPU time totals kept from the previous getCpuUsage call so the next call can work on
   * deltas.
   */
  private class CpuStatus{
    int totaltime;
    int idletime;
  }
  /**
   * Null until the first getCpuUsage call; once set it marks that a baseline exists.
   */
  private CpuStatus prevCpuStatus = null;

  /**
   * The native manager is initialised here, once per instance, before any resume or pause call;
   * its boolean result is ignored.
   */
  public VRVrModeService(VRActivityDecorator decorator) {
    super();
    mDecorator = decorator;

    nativeInitVRPerformanceManager();
  }

  @Override
  public void onCreate(Activity owner, Bundle savedInstanceState) {
    mOwner = owner;
  }

  @Override
  public void onVRActivityResume() {
    Log.d(TAG, "onVRActivityResume mBundle = " + mBundle);

    // Attributes are reread on resume only when the inherited bundle is present and a decorator
    // was supplied.
    if (mBundle != null) {
      if (mDecorator != null) {
        Log.i(TAG, "setVrModeServiceAttribute");
        setVrModeServiceAttribute();
      } else {
        Log.e(TAG, "decorator in NULL");
      }
    }
  }

  @Override
  public void onVrEnvironmentVerifyCompleted(boolean isVrModeRelativeServiceExist) {
    super.onVrEnvironmentVerifyCompleted(isVrModeRelativeServiceExist);
    // Read the wavevr_service attributes from the app configuration
    setVrModeServiceAttribute();
  }

  /**
   * Failures are contained in stages: getBoolean throws on a missing key, and show_enable_notify
   * is assigned before navigate_to_VR_helper is read. For example {"show_enable_notify":true} sets
   * mShowEnableNofity to true, then throws on the second key and leaves mNavigateToVRhelper
   * unchanged. The hint text is still read after a JSON error.
   */
  private void setVrModeServiceAttribute() {
    try {
      String value = getConfigValue("wavevr_service");
      Log.d(TAG, "wavevr_service_config = " + value);
      if (value != null && !value.isEmpty()) {
        try {
          JSONObject json = new JSONObject(value);
          mShowEnableNofity = json.getBoolean("show_enable_notify");
          Log.d(TAG, "wavevr_service_config : show_enable_notify = " + mShowEnableNofity);
          mNavigateToVRhelper = json.getBoolean("navigate_to_VR_helper");
          Log.d(TAG, "wavevr_service_config : navigate_to_VR_helper = " + mNavigateToVRhelper);
        } catch (JSONException e) {
          Log.w(TAG, "Parsing wavevr_service_config error : " + e);
        } catch (Exception e) {
          Log.w(TAG, "Parsing wavevr_service_config error :" + e);
        }
      } else {
          Log.w(TAG, "wavevr_service_config is empty.");
      }
      String enableWaveVRServiceTextHint = getConfigValue("enableWaveVRServiceTextHint");
      // Expects three parts: "Title&&Body&&Other" gives title Title, content Body and alternate
      // text Other. With fewer parts the indexing throws, the outer catch logs it, and the fields
      // assigned before the missing part keep their new values.
      if(enableWaveVRServiceTextHint != null && !enableWaveVRServiceTextHint.isEmpty()) {
        //need to change if need text beyond 3 lines
        enableWaveVRServiceTextHintTitle = enableWaveVRServiceTextHint.split("&&")[0].
            toString();
        enableWaveVRServiceTextHintContent = enableWaveVRServiceTextHint.split("&&")[1].
            toString();
        navigate_to_vrhelper_context = enableWaveVRServiceTextHint.split("&&")[2].
            toString();
      } else {
        Log.w(TAG, "Can't find enableWaveVRServiceTextHint");
      }
    } catch (Exception e) {
      Log.w(TAG, "SetVrModeServiceAttribute fail : " + e);
    }
  }

  public boolean isVrModeEnabled() {
    return mAndroidVRModeEnabled;
  }

  /**
   * Returns true only when Activity.setVrModeEnabled succeeds; every other path returns false,
   * including the path that shows the prompt dialog.
   */
  public boolean setVrModeEnable(boolean enabled) {
    boolean result = false;

    // Activity.setVrModeEnabled and FEATURE_VR_MODE need API 24, so older platforms fail early.
    if(android.os.Build.VERSION.SDK_INT >= 24) {
      PackageManager pk = mOwner.getPackageManager();
      if(!pk.hasSystemFeature(PackageManager.FEATURE_VR_MODE)) {
        Log.w(TAG, "Failed to set VR mode: This platform don't support android vr");
        return false;
      }
      // The platform throws NameNotFoundException when this listener component is not installed or
      // not enabled as a VR listener.
      ComponentName name = new ComponentName("com.htc.vr.core.server", "com.htc.vr.core.server.VRListenerService");
      boolean isVRListenerServicePkgExist = false;

      try {
        mOwner.setVrModeEnabled(enabled, name);
        result = true;
        if(enabled)
          mAndroidVRModeEnabled = true;
        else
          mAndroidVRModeEnabled = false;
        Log.i(TAG, "SetVrModeEnabled success :" + enabled);
      } catch(PackageManager.NameNotFoundException e) {
        // Tells an installed but not enabled listener apart from a missing package by scanning the
        // installed applications for its package name.
        List<ApplicationInfo> packages = mOwner.getPackageManager().getInstalledApplications(0);
        for(ApplicationInfo packageInfo : packages) {
          if(packageInfo.packageName.equals("com.htc.vr.core.server")) {
            isVRListenerServicePkgExist = true;
            break;
          }
        }
        if(isVRListenerServicePkgExist == true) {
          if (mShowEnableNofity == true) {
            // Built only when the config asked for a notification. Back and outside touches are
            // disabled below, so the user must pick OK, which may open settings, or Cancel, which
            // finishes the owner activity.
            AlertDialog enableWaveVRServiceDialog = new AlertDialog.Builder( new ContextThemeWrapper(mOwner, android.R.style.Theme_DeviceDefault_Light_Dialog))
                .setTitle(enableWaveVRServiceTextHintTitle)
                .setMessage(enableWaveVRServiceTextHintContent)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                    if(mNavigateToVRhelper == true) {
                      Log.d(TAG, "Navigate to VR helper services");
                      mOwner.startActivity(new Intent(android.provider.Settings.ACTION_VR_LISTENER_SETTINGS));
                    }
                  }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int which) {
                      Log.d(TAG, "Canceled, force close activity from VRVrModeService.");
                      mOwner.finish();
                  }
                })
                .create();
            enableWaveVRServiceDialog.setCanceledOnTouchOutside(false);
            enableWaveVRServiceDialog.setCancelable(false);
            // setMessage after create replaces the content text with the alternate text when OK
            // will not navigate anywhere.
            if (mNavigateToVRhelper == false)
              enableWaveVRServiceDialog.setMessage(navigate_to_vrhelper_context);
            enableWaveVRServiceDialog.show();
            ((TextView) enableWaveVRServiceDialog.findViewById(android.R.id.message)).setTextSize(16);
          }
          Log.d(TAG, "VrModeEnable failed. To have a better VR experience, suggest to enable WaveVR service in VR helper services");
        } else { //Error, because we can't find any VRListenerService.
          Log.w(TAG, "Can't find any VRListenerService");
          return false;
        }
      } catch(UnsupportedOperationException e) {
        Log.w(TAG, "Failed to set VR mode: " + e);
        return false;
      } catch(Exception e) {
        Log.w(TAG, "Failed to set VR mode:" + e.getMessage());
        return false;
      }
    } else {
      Log.w(TAG, "Failed to set VR mode: setVrModeEnabled are not support Android SDK API level < 24 : " + android.os.Build.VERSION.SDK_INT);
      return false;
    }

    return result;
  }

  /**
   * Returns true when the window mode was set; false below API 24, when the device lacks the mode,
   * or when the activity has no window.
   */
  public boolean setSustainedPerformanceMode(boolean enabled) {
    boolean result = false;

    if(android.os.Build.VERSION.SDK_INT >= 24) {
      PowerManager powerMgr = (PowerManager)mOwner.getSystemService(Context.POWER_SERVICE);
      boolean performanceModeSupported = powerMgr.isSustainedPerformanceModeSupported();
      if(performanceModeSupported) {
        Window w = mOwner.getWindow();
        if (w == null) {
          Log.w(TAG, "Activity does not have a window");
          return false;
        }
        w.setSustainedPerformanceMode(enabled);
        result = true;
        Log.d(TAG, "SetSustainedPerformanceMode success:" + enabled);
      } else {
        Log.d(TAG, "Sustained performance mode is not supported on this device.");
      }
    } else {
      Log.w(TAG, "setSustainedPerformanceMode are not support Android SDK API level < 24 : " + android.os.Build.VERSION.SDK_INT);
      return false;
    }
    return result;
  }

  /**
   * Starts true, so below API 25 it only logs and still reports success; from API 25 it fails
   * without the VR mode feature or when ActivityManager.setVrThread throws.
   */
  public boolean setVrThread(int tid) {
    boolean result = true;

    if(android.os.Build.VERSION.SDK_INT >= 25) {
      PackageManager pk = mOwner.getPackageManager();
      if(!pk.hasSystemFeature(PackageManager.FEATURE_VR_MODE)) {
        Log.w(TAG, "Failed to setVrThread: This platform don't support android vr.");
        return false;
      }

      ActivityManager am = (ActivityManager)mOwner.getSystemService(Context.ACTIVITY_SERVICE);

      try {
        ActivityManager.setVrThread(tid);
        Log.i(TAG, "Set Android VR thread : " + tid);
      } catch(Exception e) {
        Log.w(TAG, "Set Android VR thread failed");
        Log.w(TAG, "Warning: " + e.getMessage());
        return false;
      }
    } else {
      Log.w(TAG, "SetVrThread is not support under SDK version 25");
    }
    return result;
  }

  public int[] getExclusiveCores() {
    int[] excl_cores = android.os.Process.getExclusiveCores();
    if(excl_cores.length > 0) {
      Log.v(TAG, "HasExclusiveCores:" + excl_cores.length);
    }
    for(int i=0; i<excl_cores.length; i++) {
      Log.v(TAG, "excl_cores : " + excl_cores[i]);
    }
    return excl_cores;
  }

  /**
   * Reports the percentage of CPU time that was not idle since the previous call, from the
   * aggregate cpu line of /proc/stat. The first call only stores a baseline and returns -1; a read
   * or parse error returns 0.
   */
  public float getCpuUsage() {
    int totaltime = 0;
    int idletime = 0;
    int cpu_flag = 0;

    try {
      BufferedReader cpuReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")), 1024);
      try {
      while (true) {
        String line = cpuReader.readLine();
        // Reading stops after the aggregate "cpu" line has been used, at end of file, or at the
        // first line that does not start with cpu.
        if((line == null) || (cpu_flag !=0) || !line.startsWith("cpu"))
          break;

        // Summary all of cpu time spent
        String infos[];

        infos = line.split(" +");
        if(infos[0].equals("cpu")) {
          // Sums fields 1 to 7 of the line (user, nice, system, idle, iowait, irq, softirq); field
          // 4 is the idle count.
          for (int loop=1; loop<8; loop++) {
            totaltime += Integer.parseInt(infos[loop]);
          }
          cpu_flag = 1;
        } else {
          continue;
        }
        idletime = Integer.parseInt(infos[4]);
      }
      } finally {
        cpuReader.close();
      }

      float cpuPercent ;

      if(prevCpuStatus == null)
      {
        prevCpuStatus = new CpuStatus();
        Log.d(TAG, "First time call getCurrentCPUusage()");

        cpuPercent = -1;
      }
      else
      {
        // Integer arithmetic on the deltas: idle rising by 30 while total rises by 200 gives 100 -
        // 3000/200 = 85. An unchanged total divides by zero, which the catch turns into a 0
        // return.
        cpuPercent = 100 - (idletime - prevCpuStatus.idletime) *100/ (totaltime - prevCpuStatus.totaltime);
      }

      // The baseline moves on each successful read, so each result covers only the interval since
      // the last call.
      prevCpuStatus.totaltime = totaltime;
      prevCpuStatus.idletime = idletime;

      return cpuPercent;
    } catch (Exception e) {
      Log.e(TAG, "getCurrentCPUusage : " + e);
    }

    return 0.0f;
  }

  /**
   * Resumes the native manager created in the constructor; triggerClientPause pauses it again.
   */
  @Override
  public void triggerClientReady() {
    nativeResumeVRPerformanceManager();
  }


  public void triggerClientPause() {
    nativePauseVRPerformanceManager();
  }

  /**
   * Releases the native manager; no further pause or resume call follows in this class.
   */
  public void onVRActivityDestroy()
  {
    nativeDestroyVRPerformanceManager();
  }

  private native boolean nativeInitVRPerformanceManager();
  private native void nativePauseVRPerformanceManager();
  private native void nativeResumeVRPerformanceManager();
  private native void nativeDestroyVRPerformanceManager();
}
