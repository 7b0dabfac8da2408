/*
 * Stand-in for libwvr_runtime, the VR runtime's client library (loaded by VRActivityDelegate,
 * VRActivityDecorator, WvrBridge, VRJniBridge, NopInputMapper and ExtensionFunc), which is not
 * in the repository and cannot be had.
 *
 * Its natives are plain: each accepts the call and returns a neutral value (0, false or null).
 * No runtime is behind them, so no native handle is made (handles are 0) and no event is pushed
 * back into Java; VRCoreApi.getDevices answers an empty array (no device is attached).
 *
 * Built by pom.xml with gcc against the JDK's jni.h into target/native/libwvr_runtime.so.
 */
#include <jni.h>

/* com.htc.vr.core.ExtensionFunc (com/htc/vr/core/ExtensionFunc.java) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_ExtensionFunc_nativeCreate(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_ExtensionFunc_nativeDelete(JNIEnv *env, jobject self, jlong ptr) {
}

/* com.htc.vr.core.InputMapper (com/htc/vr/core/InputMapper.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_core_InputMapper_nativeClear(JNIEnv *env, jclass cls, jint devType) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_InputMapper_nativeSet(JNIEnv *env, jclass cls, jint devType, jobjectArray map) {
}

/* com.htc.vr.core.VRCoreApi (com/htc/vr/core/VRCoreApi.java) */

JNIEXPORT jobjectArray JNICALL
Java_com_htc_vr_core_VRCoreApi_getDevices(JNIEnv *env, jobject self) {
    jclass cls = (*env)->FindClass(env, "com/htc/vr/core/DeviceInformation");
    return cls == NULL ? NULL : (*env)->NewObjectArray(env, 0, cls, NULL);
}

/* com.htc.vr.core.OnReceiveCoreEvent (com/htc/vr/core/OnReceiveCoreEvent.kt) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_OnReceiveCoreEvent_nativeInit(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_OnReceiveCoreEvent_nativeQuit(JNIEnv *env, jobject self, jlong ptr) {
}

/* com.htc.vr.core.jni.NativeCoreConfig (com/htc/vr/core/jni/NativeCoreConfig.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_NativeCoreConfig_nInit(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_NativeCoreConfig_nDump(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_NativeCoreConfig_nSetCodeCacheDir(JNIEnv *env, jobject self, jstring dir) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_NativeCoreConfig_nSetDeviceConnector(JNIEnv *env, jobject self, jobject module) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_NativeCoreConfig_nSetMemoryModule(JNIEnv *env, jobject self, jobject module) {
}

/* com.htc.vr.sdk.VRCoreBridge (com/htc/vr/sdk/VRCoreBridge.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRCoreBridge_nativeInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRCoreBridge_nativeSetClientActive(JNIEnv *env, jclass cls, jboolean active) {
}

/* com.htc.vr.sdk.VRJniBridge (com/htc/vr/sdk/VRJniBridge.java) */

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRJniBridge_nativeGetGazeTriggerType(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRJniBridge_nativeGetInteractionMode(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRJniBridge_nativeGetWaveSDKVersion(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRJniBridge_onVRActivityDestroy(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRJniBridge_onVRActivityPause(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRJniBridge_onVRActivityResume(JNIEnv *env, jclass cls) {
}

/* com.htc.vr.sdk.WvrBridge (com/htc/vr/sdk/WvrBridge.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_WvrBridge_nativeSetHostVersionCode(JNIEnv *env, jclass cls, jint hostVersionCode) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_WvrBridge_nativeSetRuntimeVerion(JNIEnv *env, jclass cls, jint runtimeVersionCode) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_WvrBridge_nativeSetServerVersionCode(JNIEnv *env, jclass cls, jint serverVersionCode) {
}

/* com.htc.vr.sdk.bridge.ComponentBridge (com/htc/vr/sdk/bridge/ComponentBridge.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nativeFreeProfile(JNIEnv *env, jobject self, jlong ptr) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nativeSetProfile(JNIEnv *env, jobject self, jobject values) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nativeSetEyeTrackingModule(JNIEnv *env, jobject self, jobject module) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nativeSetElectronicHandModule(JNIEnv *env, jobject self, jobject module) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nPushEvent(JNIEnv *env, jclass cls, jint event, jlong timestamp, jint devType, jint inputId) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nativePushConnectedEvent(JNIEnv *env, jclass cls, jint deviceType, jboolean connected, jlong timestamp) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetWvrLipExp(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetWvrHandTracking(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetWvrHandGesture(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetWvrEyeExp(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetTrackerModule(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nSetNotifyDeviceModule(JNIEnv *env, jclass cls, jlong ptr) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_bridge_ComponentBridge_nPushTrackerEvent(JNIEnv *env, jclass cls, jint event, jlong timestamp, jint trackerId, jint inputId) {
    return JNI_FALSE;
}

/* com.htc.vr.sdk.bridge.EyeExp (com/htc/vr/sdk/bridge/EyeExp.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_EyeExp_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_EyeExp_nCreate(JNIEnv *env, jclass cls, jobject module) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_EyeExp_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_EyeExp_nSetActive(JNIEnv *env, jclass cls, jlong handle, jboolean active) {
}

/* com.htc.vr.sdk.bridge.HandGesture (com/htc/vr/sdk/bridge/HandGesture.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandGesture_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_HandGesture_nCreate(JNIEnv *env, jclass cls, jobject module, jlong supportedMask) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandGesture_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandGesture_nSetActive(JNIEnv *env, jclass cls, jlong handle, jint which, jboolean active) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandGesture_nSetState(JNIEnv *env, jclass cls, jlong handle, jobject state) {
}

/* com.htc.vr.sdk.bridge.HandTracking (com/htc/vr/sdk/bridge/HandTracking.kt) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_HandTracking_nCreate(JNIEnv *env, jclass cls, jobject module, jobjectArray informations, jfloat pinchThreshold) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandTracking_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandTracking_nSetActive(JNIEnv *env, jclass cls, jlong handle, jint which, jboolean is_active) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_HandTracking_nInit(JNIEnv *env, jclass cls) {
}

/* com.htc.vr.sdk.bridge.LipExp (com/htc/vr/sdk/bridge/LipExp.kt) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_LipExp_nCreate(JNIEnv *env, jclass cls, jobject module) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_LipExp_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_LipExp_nSetActive(JNIEnv *env, jclass cls, jlong handle, jboolean is_active) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_LipExp_nInit(JNIEnv *env, jclass cls) {
}

/* com.htc.vr.sdk.bridge.NotifyDeviceModule (com/htc/vr/sdk/bridge/NotifyDeviceModule.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_NotifyDeviceModule_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_NotifyDeviceModule_nCreate(JNIEnv *env, jclass cls, jobject module) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_NotifyDeviceModule_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

/* com.htc.vr.sdk.bridge.TrackerModule (com/htc/vr/sdk/bridge/TrackerModule.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nCreate(JNIEnv *env, jclass cls, jobject module) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nDestroy(JNIEnv *env, jclass cls, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nSetIsAccessory(JNIEnv *env, jclass cls, jlong handle, jboolean isAccessory) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nSetActive(JNIEnv *env, jclass cls, jlong handle, jint which, jboolean active) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nSetIs6DofPose(JNIEnv *env, jclass cls, jlong handle, jint which, jboolean is6DofPose) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_bridge_TrackerModule_nTriggerInfoCallback(JNIEnv *env, jclass cls, jlong handle, jint which, jstring strInfo, jstring strTs) {
}
