/*
 * Stand-in for libvr_jni, the VR SDK's activity and renderer library (loaded by
 * VRActivityDelegate, VRNativeActivity, WvrVRPlatform and ClientModuleNative), which is not in
 * the repository and cannot be had.
 *
 * Its natives are plain: each accepts the call and returns a neutral value (0, false, null, or
 * an empty float array where the Java side hands an array on). There is no renderer, display or
 * device behind them. A few keep the little state the Java side rests on: each overlay gets an
 * id of its own and keeps the blend colour, alpha and transform set on it, each record, stream
 * or mirror surface gets a virtual display id of its own (1, 2, ...) until it is removed, and
 * the native main (RenderBase.nativeInit, on the render thread) tells the active platform the
 * client is ready, as the renderer does, then waits for nativeQuit.
 *
 * Built by pom.xml with gcc against the JDK's jni.h into target/native/libvr_jni.so.
 */
#include <jni.h>
#include <pthread.h>

/* com.htc.vr.client.ClientModuleNative (com/htc/vr/client/ClientModuleNative.java) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_client_ClientModuleNative_loadLibrary(JNIEnv *env, jclass cls, jstring libraryName) {
    return 0;
}

/* com.htc.vr.core.jni.EGLImageWrapper (com/htc/vr/core/jni/EGLImageWrapper.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_EGLImageWrapper_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_core_jni_EGLImageWrapper_nCreate(JNIEnv *env, jclass cls) {
    return 0;
}

/* com.htc.vr.core.jni.HardwareBufferHelper (com/htc/vr/core/jni/HardwareBufferHelper.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_HardwareBufferHelper_nInit(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_core_jni_HardwareBufferHelper_test(JNIEnv *env, jclass cls, jobject hardwareBuffer, jint textureID) {
}

/* com.htc.vr.sdk.ARDeviceModule (com/htc/vr/sdk/ARDeviceModule.kt) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_ARDeviceModule_nativeSetClientIdentity(JNIEnv *env, jobject self, jint identity) {
}

/* com.htc.vr.sdk.JNIBridge (com/htc/vr/sdk/JNIBridge.java) */

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_JNIBridge_checkHMD6DoF(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

/* com.htc.vr.sdk.OverlayComponentBridge (com/htc/vr/sdk/OverlayComponentBridge.java) */

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeBindHandComponentForOverlay(JNIEnv *env, jclass cls, jint contextID, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeUnbindHandComponentForOverlay(JNIEnv *env, jclass cls, jint contextID, jlong handle) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnNatureHandAvailable(JNIEnv *env, jclass cls, jint contextID, jint enumHand) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnElectronicHandConnectionStateChanged(JNIEnv *env, jclass cls, jint contextID, jint enumHand, jboolean isConnected) {
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnNatureHandUnavailable(JNIEnv *env, jclass cls, jint contextID, jint enumHand) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnNatureHandRecovery(JNIEnv *env, jclass cls, jint contextID) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnNatureHandAbnormal(JNIEnv *env, jclass cls, jint contextID) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnElectronicHandAbormal(JNIEnv *env, jclass cls, jint contextID) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnElectronicHandRecovery(JNIEnv *env, jclass cls, jint contextID) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnNatureHandModelChanged(JNIEnv *env, jclass cls, jint contextID) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnElectronicModelChanged(JNIEnv *env, jclass cls, jint contextID) {
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeBindElectronicHandComponentForOverlay(JNIEnv *env, jclass cls, jint contextID, jobject module) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeBindTrackerComponentForOverlay(JNIEnv *env, jclass cls, jint contextID, jlong handle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeUnbindTrackerComponentForOverlay(JNIEnv *env, jclass cls, jint contextID) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_OverlayComponentBridge_nativeOnTrackerStatusChanged(JNIEnv *env, jclass cls, jint contextID, jint trackerID, jint dataType, jint eventKey) {
}

/* com.htc.vr.sdk.RenderBase */

/* The active platform (the last one made active), which the renderer calls back once its render
 * thread is up (RenderBase.nativeInit); set by WvrVRPlatform.setClientActive. */
static jobject active_platform = NULL;

static pthread_mutex_t main_lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t main_quit = PTHREAD_COND_INITIALIZER;
static int quit_asked = 0;
static jboolean main_registered = JNI_FALSE;

/* The native main, run on the render thread ("VRThread"): there is nothing to draw, so once the
 * thread is up it tells the active platform that the client is ready (triggerClientReady, where
 * the overlay side registers with the overlay service), is registered from then on
 * (nativeMainRegistered) and waits for nativeQuit. */
JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeInit(JNIEnv *env, jclass cls, jobject arguments) {
    if (active_platform != NULL) {
        jclass platform = (*env)->GetObjectClass(env, active_platform);
        (*env)->CallVoidMethod(env, active_platform, (*env)->GetMethodID(env, platform, "triggerClientReady", "()V"));
    }
    pthread_mutex_lock(&main_lock);
    main_registered = JNI_TRUE;
    while (!quit_asked) {
        pthread_cond_wait(&main_quit, &main_lock);
    }
    main_registered = JNI_FALSE;
    pthread_mutex_unlock(&main_lock);
    return 0;
}

/* Called on the main thread before RenderBase starts the render thread: a new native main has
 * not been asked to quit. */
JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeSurfaceChanged(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&main_lock);
    quit_asked = 0;
    pthread_mutex_unlock(&main_lock);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeSurfaceDestroyed(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeResyncWindow(JNIEnv *env, jclass cls) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeMainRegistered(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&main_lock);
    jboolean registered = main_registered;
    pthread_mutex_unlock(&main_lock);
    return registered;
}

/* com.htc.vr.sdk.VRActivityDelegate (com/htc/vr/sdk/VRActivityDelegate.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeSetPackageName(JNIEnv *env, jobject self, jstring packageName) {
}

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeCreate(JNIEnv *env, jobject self, jobject activity) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeDelete(JNIEnv *env, jobject self, jlong instancePtr) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeIsSupportSvr(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestHandFeature(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestLipFeature(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestTrackerFeature(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestMixModeFeature(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestEyeTrackingFeature(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRActivityDelegate_nativeRequestEyeExpresionFeature(JNIEnv *env, jobject self) {
}

/* com.htc.vr.sdk.VRAndroidContext (com/htc/vr/sdk/VRAndroidContext.kt) */

JNIEXPORT jlong JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeCreate(JNIEnv *env, jobject self, jint splitRenderingMode) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeDestroy(JNIEnv *env, jobject self, jlong nativeHandle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeMakeCurrent(JNIEnv *env, jobject self, jlong nativeHandle) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeSetARDeviceModule(JNIEnv *env, jobject self, jlong nativeHandle, jobject module) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeSetSceneModule(JNIEnv *env, jobject self, jlong nativeHandle, jobject module) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRAndroidContext_nativeSetRenderer(JNIEnv *env, jobject self, jlong nativeHandle, jobject renderer) {
}

/* com.htc.vr.sdk.VRClientCameraManager */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRClientCameraManager_nativeInit(JNIEnv *env, jobject self) {
}

/* com.htc.vr.sdk.VRDispVsync (com/htc/vr/sdk/VRDispVsync.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRDispVsync_setVsyncThreadId(JNIEnv *env, jobject self, jint tid) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRDispVsync_initNative(JNIEnv *env, jobject self, jfloat refreshRate) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRDispVsync_shutdownNative(JNIEnv *env, jobject self) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRDispVsync_setVsyncTimer(JNIEnv *env, jobject self, jdouble offset_nanos, jlong framecount, jfloat refresh_rate) {
    return JNI_FALSE;
}

/* com.htc.vr.sdk.VRNativeActivity (com/htc/vr/sdk/VRNativeActivity.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRNativeActivity_setClientActive(JNIEnv *env, jobject self, jboolean active) {
}

/* com.htc.vr.sdk.VRPlatform */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayMSAA(JNIEnv *env, jclass cls, jint contextId, jint msaa) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeLoadingBitmap(JNIEnv *env, jclass cls, jint contextId, jobject bitmap) {
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetRenderConfig(JNIEnv *env, jclass cls, jint contextId) {
    return 0;
}

/* What each overlay keeps, by id: its blend colour and alpha (red, green, blue, alpha), white and
 * 1 from its creation until set; its transform type (0 none, 1 absolute, 2 fixed relative to the
 * headset) and fixed position (x, y, z), none until set. */
#define MAX_OVERLAYS 1024
struct overlay {
    jfloat blend[4];
    jint transform_type;
    jfloat position[3];
};
static struct overlay overlays[MAX_OVERLAYS];

static struct overlay *overlay_of(jint id) {
    return id > 0 && id < MAX_OVERLAYS ? &overlays[id] : NULL;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeCreateOverlay(JNIEnv *env, jclass cls, jint contextId, jint type) {
    /* Each overlay gets an id of its own. */
    static jint next_overlay_id = 0;
    jint id = ++next_overlay_id;
    struct overlay *overlay = overlay_of(id);
    if (overlay != NULL) {
        overlay->blend[0] = overlay->blend[1] = overlay->blend[2] = overlay->blend[3] = 1;
        overlay->transform_type = 0;
    }
    return id;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeRecreateOverlay(JNIEnv *env, jclass cls, jint contextId, jint id, jint type) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeDestroyOverlay(JNIEnv *env, jclass cls, jint contextId, jint id) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetNextSerialNumber(JNIEnv *env, jclass cls, jint contextId, jint id) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetTotalCountInQueue(JNIEnv *env, jclass cls, jint contextId) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeRemoveOverlaySerialNumber(JNIEnv *env, jclass cls, jint contextId, jint id, jint serialNumber) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeWaitSetOverlay(JNIEnv *env, jclass cls, jint contextId, jint id, jobject bitmap, jint serialNumber) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlay(JNIEnv *env, jclass cls, jint contextId, jint id, jobject bitmap) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayColor(JNIEnv *env, jclass cls, jint contextId, jint id, jfloat red, jfloat green, jfloat blue) {
    struct overlay *overlay = overlay_of(id);
    if (overlay != NULL) {
        overlay->blend[0] = red;
        overlay->blend[1] = green;
        overlay->blend[2] = blue;
    }
    return 0;
}

JNIEXPORT jfloatArray JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetOverlayColor(JNIEnv *env, jclass cls, jint contextId, jint id) {
    static const jfloat white[4] = {1, 1, 1, 1};
    struct overlay *overlay = overlay_of(id);
    jfloatArray color = (*env)->NewFloatArray(env, 3);
    (*env)->SetFloatArrayRegion(env, color, 0, 3, overlay != NULL ? overlay->blend : white);
    return color;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayAlpha(JNIEnv *env, jclass cls, jint contextId, jint id, jfloat alpha) {
    struct overlay *overlay = overlay_of(id);
    if (overlay != NULL) {
        overlay->blend[3] = alpha;
    }
    return 0;
}

JNIEXPORT jfloat JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetOverlayAlpha(JNIEnv *env, jclass cls, jint contextId, jint id) {
    struct overlay *overlay = overlay_of(id);
    return overlay != NULL ? overlay->blend[3] : 1;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayPose(JNIEnv *env, jclass cls, jint contextId, jint id, jdoubleArray pose) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayTransformAbsolute(JNIEnv *env, jclass cls, jint contextId, jint id, jdoubleArray transform) {
    struct overlay *overlay = overlay_of(id);
    if (overlay != NULL) {
        overlay->transform_type = 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayTransformTrackedDeviceRelative(JNIEnv *env, jclass cls, jint contextId, jint id, jdoubleArray transform) {
    struct overlay *overlay = overlay_of(id);
    if (overlay != NULL) {
        jdouble xyz[3];
        (*env)->GetDoubleArrayRegion(env, transform, 0, 3, xyz);
        for (int i = 0; i < 3; i++) {
            overlay->position[i] = (jfloat) xyz[i];
        }
        overlay->transform_type = 2;
    }
    return 0;
}

JNIEXPORT jfloatArray JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetOverlayTransformTrackedDeviceRelative(JNIEnv *env, jclass cls, jint contextId, jint id) {
    struct overlay *overlay = overlay_of(id);
    jboolean fixed = overlay != NULL && overlay->transform_type == 2;
    jfloatArray position = (*env)->NewFloatArray(env, fixed ? 3 : 0);
    if (fixed) {
        (*env)->SetFloatArrayRegion(env, position, 0, 3, overlay->position);
    }
    return position;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetOverlayTransformType(JNIEnv *env, jclass cls, jint contextId, jint id) {
    struct overlay *overlay = overlay_of(id);
    return overlay != NULL ? overlay->transform_type : 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeShowOverlay(JNIEnv *env, jclass cls, jint contextId, jint id) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeHideOverlay(JNIEnv *env, jclass cls, jint contextId, jint id) {
    return 0;
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeIsOverlayShow(JNIEnv *env, jclass cls, jint contextId, jint id) {
    return JNI_FALSE;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetSystemOverlayDuration(JNIEnv *env, jclass cls, jint milliSeconds) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayFocus(JNIEnv *env, jclass cls, jint contextId, jboolean enable) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetShadowAlpha(JNIEnv *env, jclass cls, jint contextId, jfloat alpha) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlaySize(JNIEnv *env, jclass cls, jint contextId, jint id, jfloat size) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayWidth(JNIEnv *env, jclass cls, jint contextId, jint id, jfloat width) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayHeight(JNIEnv *env, jclass cls, jint contextId, jint id, jfloat height) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeResetZeroPose(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetShowShadow(JNIEnv *env, jclass cls, jint contextId, jint id, jboolean enable) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetShowGaze(JNIEnv *env, jclass cls, jint contextId, jint id, jboolean enable) {
    return 0;
}

JNIEXPORT jfloatArray JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetClippingPlaneBoundary(JNIEnv *env, jclass cls, jint contextId) {
    return (*env)->NewFloatArray(env, 0);
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayFlags(JNIEnv *env, jclass cls, jint contextId, jint id, jint flags) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayCrop(JNIEnv *env, jclass cls, jint contextId, jint id, jfloatArray crop) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetPassThroughOverlayServiceStatus(JNIEnv *env, jclass cls, jint contextId, jint id, jint status) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetShowPassThroughController(JNIEnv *env, jclass cls, jint contextId, jboolean show) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetPassThroughRayBeginShift(JNIEnv *env, jclass cls, jint contextId, jfloat shift) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeUnlockRenderDelay(JNIEnv *env, jclass cls, jint contextId, jboolean delay) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayQuality(JNIEnv *env, jclass cls, jint contextId, jint id, jint quality) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetTrackerPolicies(JNIEnv *env, jclass cls, jint contextId, jint id, jobjectArray policies) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeEnableHeadCatchup(JNIEnv *env, jclass cls, jint contextId, jint id, jboolean headEnable, jboolean controllerEnable) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetHeadCatchupStartRadian(JNIEnv *env, jclass cls, jint contextId, jint id, jdouble radian) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetHeadCatchupStopRadian(JNIEnv *env, jclass cls, jint contextId, jint id, jdouble radian) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetHeadCatchupStartAccelerateRadian(JNIEnv *env, jclass cls, jint contextId, jint id, jdouble radian) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeWaitTextureAvailable(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeWaitOverlayTextureAvailable(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetOverlayEGLImage(JNIEnv *env, jclass cls, jint contextId, jint id, jint texture, jint width, jint height, jfloatArray pose, jlong timestamp) {
}

/* The virtual displays added for record and stream surfaces, by id. */
#define MAX_DISPLAYS 16
static jboolean display_used[MAX_DISPLAYS];

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeTakeScreenshotAsync(JNIEnv *env, jclass cls, jint contextId, jint viewType) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetStreamingIcon(JNIEnv *env, jclass cls, jint contextId, jobject icon) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeCastSetupConfig(JNIEnv *env, jclass cls, jfloat fovLeft, jfloat fovRight, jfloat fovTop, jfloat fovBottom, jint width, jint height, jint fps) {
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeVirtualDisplayAdd(JNIEnv *env, jclass cls, jobject surface, jint viewType, jint option, jint fps) {
    /* Each surface gets the lowest display id that is free (1, 2, ...; callers take only a
     * positive id as attached); -1 when all are taken. */
    for (jint id = 1; id < MAX_DISPLAYS; id++) {
        if (!display_used[id]) {
            display_used[id] = JNI_TRUE;
            return id;
        }
    }
    return -1;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeVirtualDisplayRemove(JNIEnv *env, jclass cls, jint displayId) {
    if (displayId > 0 && displayId < MAX_DISPLAYS) {
        display_used[displayId] = JNI_FALSE;
    }
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeVirtualDisplayConfig(JNIEnv *env, jclass cls, jint displayId, jint option, jint fps) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeOnCustomizeFeatures(JNIEnv *env, jclass cls, jint features) {
}

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeCastStatus(JNIEnv *env, jclass cls) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeScreenshotSetConfig(JNIEnv *env, jclass cls, jfloat scaleMax) {
}

/* com.htc.vr.sdk.VRVrModeService (com/htc/vr/sdk/VRVrModeService.java) */

JNIEXPORT jboolean JNICALL
Java_com_htc_vr_sdk_VRVrModeService_nativeInitVRPerformanceManager(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRVrModeService_nativePauseVRPerformanceManager(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRVrModeService_nativeResumeVRPerformanceManager(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRVrModeService_nativeDestroyVRPerformanceManager(JNIEnv *env, jobject self) {
}

/* com.htc.vr.sdk.wvrvrplatform.WvrVRPlatform (com/htc/vr/sdk/wvrvrplatform/WvrVRPlatform.java) */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_wvrvrplatform_WvrVRPlatform_setClientActive(JNIEnv *env, jobject self, jboolean active) {
    if (active_platform != NULL) {
        (*env)->DeleteGlobalRef(env, active_platform);
    }
    active_platform = active ? (*env)->NewGlobalRef(env, self) : NULL;
}

/* Natives of VRPlatform, RenderBase, SVRRenderBase, VRCameraService and VRClientCameraManager as
 * the built classes declare them. */

/* com.htc.vr.sdk.svrvrplatform.SVRRenderBase */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_svrvrplatform_SVRRenderBase_nativeSetSurface(JNIEnv *env, jclass cls, jobject surface) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_svrvrplatform_SVRRenderBase_nativeStartRender(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_svrvrplatform_SVRRenderBase_nativeStopRender(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_svrvrplatform_SVRRenderBase_nativePause(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_svrvrplatform_SVRRenderBase_nativeResume(JNIEnv *env, jclass cls) {
}

/* com.htc.vr.sdk.VRPlatform */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetHUDOutputData(JNIEnv *env, jclass cls, jintArray input, jintArray id, jint length) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetHUDConfig(JNIEnv *env, jclass cls, jintArray config) {
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeGetFadeOutDuration(JNIEnv *env, jclass cls, jint type) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetFadeOutEnable(JNIEnv *env, jclass cls, jint authorized) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRPlatform_nativeSetViewportOffset(JNIEnv *env, jclass cls, jfloat x, jfloat y, jboolean supportSvr) {
}

/* com.htc.vr.sdk.VRCameraService */

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRCameraService_nativeGetFrameWidth(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRCameraService_nativeGetFrameHeight(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL
Java_com_htc_vr_sdk_VRCameraService_nativeStartCamera(JNIEnv *env, jobject self, jint width, jint height) {
    return 0;
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRCameraService_nativeStopCamera(JNIEnv *env, jobject self) {
}

JNIEXPORT jfloatArray JNICALL
Java_com_htc_vr_sdk_VRCameraService_nativeGetCameraIntrinsic(JNIEnv *env, jobject self) {
    return (*env)->NewFloatArray(env, 0);
}

/* com.htc.vr.sdk.RenderBase */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_onNativeResize(JNIEnv *env, jclass cls, jint width, jint height, jint format, jfloat rate) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_onNativeSurfaceChanged(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_onNativeSurfaceDestroyed(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativePause(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeResume(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeQuit(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&main_lock);
    quit_asked = 1;
    pthread_cond_broadcast(&main_quit);
    pthread_mutex_unlock(&main_lock);
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeLowMemory(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeVrEnvironmentVerifyCompleted(JNIEnv *env, jclass cls, jboolean passed) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeKeyEvent(JNIEnv *env, jclass cls, jint action, jint keyCode) {
}

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_RenderBase_nativeSetMirrorContent(JNIEnv *env, jclass cls, jboolean enable, jint fps) {
}

/* com.htc.vr.sdk.VRClientCameraManager */

JNIEXPORT void JNICALL
Java_com_htc_vr_sdk_VRClientCameraManager_nativeFrameAvailable(JNIEnv *env, jobject self, jbyteArray data, jint width, jint height, jlong timestamp) {
}
