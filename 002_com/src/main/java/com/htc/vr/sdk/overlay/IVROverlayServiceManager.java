/*
 * Defines a binder protocol of 53 operations for registering per-service event callbacks and an
 * activity callback, for creating, placing, sizing, colouring and showing overlays addressed by an
 * int id, for querying runtime state such as tracking and interaction mode, and for forwarding
 * lifecycle, button, ray and overlay-visibility events. The Proxy packs each call into a Parcel
 * after the interface token and sends it under the operation's transaction code. The Stub's
 * onTransact checks the token, reads the arguments back in the same order, calls the subclass,
 * then writes writeNoException followed by any return value. Nullable Parcelables and Bundles
 * travel behind an int presence flag and callbacks as strong binders, and many setters return a
 * VROverlayError or null instead of throwing.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

import com.htc.vr.sdk.VREventType;
import com.htc.vr.sdk.VRInputId;

/**
 * The overlay service manager of the VR runtime. Overlay services create and place their overlays
 * through it and register their event callbacks; the VR activity registers its
 * IVROverlayActivityCallback and forwards its input and lifecycle events.
 */
public interface IVROverlayServiceManager extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVROverlayServiceManager {
        /**
         * Every Proxy parcel starts with this token and every Stub case checks it with
         * enforceInterface, so the string must match exactly on client and service or each call is
         * refused with an exception.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayServiceManager";

        public Stub() {
            // With the descriptor attached, queryLocalInterface on this binder returns this
            // object; asInterface relies on that to skip the Proxy for callers in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVROverlayServiceManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process receives the Stub itself, so every call runs
            // synchronously on the caller's thread with no parceling, and arrays, Bundles and
            // callbacks are passed as the caller's own objects rather than unparceled copies.
            if (iface != null && iface instanceof IVROverlayServiceManager)
                return (IVROverlayServiceManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_registerEventCallback = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION, which is 1: registerEventCallback travels
         * as 1, unRegisterEventCallback as 2, and the last, onDefaultTriggerIdChanged at +52, as
         * 53, giving one code for each of the 53 interface methods.
         */
        static final int TRANSACTION_unRegisterEventCallback = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_genOverlayWithName = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_regenOverlay = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_delOverlay = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_showOverlay = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_hideOverlay = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_isOverlayShow = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setOverlayPose = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_setOverlayAbsolutePosition =
                (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_setOverlayFixedPosition =
                (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getOverlayFixedPosition =
                (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getOverlayTransformType =
                (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_setBlendOverlayColor = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getBlendOverlayColor = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_setBlendOverlayAlpha = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getBlendOverlayAlpha = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setShadowAlpha = (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_setOverlaySize = (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_setOverlayWidth = (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_setOverlayHeight = (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_setShowGaze = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_setOverlaySurfaceSize = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_removeOverlaySurface = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_getOverlaySurface = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_setFocusedController = (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_setPriority = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_getActivityCallback = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_registerCallbackVersion =
                (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_notifyActivityCallbackDied =
                (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_isCurrentVRActivityDied =
                (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_getVRActivityStatus = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_getTrackingMode = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_getClientVersion = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_getInteractionMode = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getGazeTriggerType = (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_registerPassThroughCallback =
                (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_getPassThroughCallback = (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_getParameter = (IBinder.FIRST_CALL_TRANSACTION + 38);
        /**
         * getParameter is code 39 and setParameter code 40 here, while the camera interface's
         * setParameter is code 1; the descriptor check stops a call meant for one interface from
         * running on the other.
         */
        static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_onVROverlayResume = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_onVROverlayPause = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_onVROverlayDestroy = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_triggerClientReady = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_onButtonEvent = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_onButtonDeviceEvent = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_onReceiveEvent = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_onRayEvent = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_onInteractionModeChange =
                (IBinder.FIRST_CALL_TRANSACTION + 48);
        static final int TRANSACTION_onGazeTriggerTypeChange =
                (IBinder.FIRST_CALL_TRANSACTION + 49);
        static final int TRANSACTION_onOverlayShow = (IBinder.FIRST_CALL_TRANSACTION + 50);
        static final int TRANSACTION_onOverlayDismiss = (IBinder.FIRST_CALL_TRANSACTION + 51);
        static final int TRANSACTION_onDefaultTriggerIdChanged =
                (IBinder.FIRST_CALL_TRANSACTION + 52);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // When called remotely this runs on a binder thread of the serving process, so calls
            // from separate clients can reach these methods at the same time. Every case follows
            // one pattern: check the token, read arguments in Proxy order, call the subclass,
            // write writeNoException, then write any result.
            switch (code) {
                // Descriptor queries read nothing from data and reply with DESCRIPTOR alone.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // The service name is read before the binder because the Proxy writes them in that
                // order; Parcel stores no field names, so both sides must stay in lockstep. A null
                // callback written by the Proxy comes back from readStrongBinder as null.
                case TRANSACTION_registerEventCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    IVROverlayEventCallback callback =
                            IVROverlayEventCallback.Stub.asInterface(data.readStrongBinder());
                    registerEventCallback(serviceName, callback);
                    reply.writeNoException();
                    return true;
                }
                // Only the service name is read; no callback binder travels with this call, so the
                // implementation receives nothing but the string.
                case TRANSACTION_unRegisterEventCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    unRegisterEventCallback(serviceName);
                    reply.writeNoException();
                    return true;
                }
                // The int result is written after writeNoException, so the Proxy reads it only
                // once readException has found no error; if the implementation throws, these
                // writes never happen.
                case TRANSACTION_genOverlayWithName: {
                    data.enforceInterface(DESCRIPTOR);
                    String serviceName = data.readString();
                    int type = data.readInt();
                    int ret = genOverlayWithName(serviceName, type);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Takes an existing id plus a type, in that order, and returns an int as
                // genOverlayWithName does; both arguments are plain ints, so swapping their write
                // order in the Proxy would compile and run without any error.
                case TRANSACTION_regenOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int type = data.readInt();
                    int ret = regenOverlay(id, type);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // A VROverlayError result crosses as flag 1 plus its parceled fields, or as flag 0
                // when the implementation returned null; PARCELABLE_WRITE_RETURN_VALUE tells the
                // object it is being written as a return value. The Proxy maps flag 0 back to
                // null, so callers must handle a null result.
                case TRANSACTION_delOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    VROverlayError ret = delOverlay(id);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // showOverlay and hideOverlay are codes 6 and 7 with identical payloads, one int
                // id in and a flagged VROverlayError out, so only the code tells them apart;
                // isOverlayShow, code 8, takes the same id.
                case TRANSACTION_showOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    VROverlayError ret = showOverlay(id);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_hideOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    VROverlayError ret = hideOverlay(id);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // The boolean reply is encoded as int 1 or 0; the Proxy tests for non-zero, so any
                // non-zero value written here arrives as true.
                case TRANSACTION_isOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean ret = isOverlayShow(id);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                // createDoubleArray reads a length followed by that many doubles, so a
                // three-element pose arrives as the int 3 and three doubles, and a null array
                // written by the Proxy as length -1 arrives as null. No length is checked here, so
                // setOverlayPose sees whatever size the client sent.
                case TRANSACTION_setOverlayPose: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    double[] pose = data.createDoubleArray();
                    VROverlayError ret = setOverlayPose(id, pose);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // Same array encoding as setOverlayPose but under code 10; setOverlayFixedPosition
                // below shares the layout under code 11, so only the transaction code decides
                // which of the two setters runs.
                case TRANSACTION_setOverlayAbsolutePosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    double[] position = data.createDoubleArray();
                    VROverlayError ret = setOverlayAbsolutePosition(id, position);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    double[] position = data.createDoubleArray();
                    VROverlayError ret = setOverlayFixedPosition(id, position);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // The reply carries the float[] as a length plus 4-byte floats, or length -1 for
                // null, which the Proxy's createFloatArray turns back into null. Positions are set
                // as double[] through code 11 but read back as float[] here.
                case TRANSACTION_getOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] ret = getOverlayFixedPosition(id);
                    reply.writeNoException();
                    reply.writeFloatArray(ret);
                    return true;
                }
                // The int is forwarded from the implementation to the caller without translation.
                case TRANSACTION_getOverlayTransformType: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int ret = getOverlayTransformType(id);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // Red, green and blue are read in that order with no tags between them; since all
                // three are floats, swapping the Proxy's writes would silently swap channels
                // rather than fail.
                case TRANSACTION_setBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float fRed = data.readFloat();
                    float fGreen = data.readFloat();
                    float fBlue = data.readFloat();
                    VROverlayError ret = setBlendOverlayColor(id, fRed, fGreen, fBlue);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // Returns the colour as a float[] rather than three separate floats, so its length
                // is whatever the implementation chose; a null array crosses as length -1.
                case TRANSACTION_getBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] ret = getBlendOverlayColor(id);
                    reply.writeNoException();
                    reply.writeFloatArray(ret);
                    return true;
                }
                // Alpha follows the id as a single float; the matching getter, code 17, returns a
                // bare float with no presence flag, so unlike the VROverlayError results it has no
                // way to send back null.
                case TRANSACTION_setBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float fAlpha = data.readFloat();
                    VROverlayError ret = setBlendOverlayAlpha(id, fAlpha);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // writeFloat puts the value straight after the exception header; the Proxy's
                // readFloat must be its next read.
                case TRANSACTION_getBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float ret = getBlendOverlayAlpha(id);
                    reply.writeNoException();
                    reply.writeFloat(ret);
                    return true;
                }
                // Unlike the per-overlay setters around it, this call sends no overlay id, only
                // the alpha float.
                case TRANSACTION_setShadowAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    float alpha = data.readFloat();
                    VROverlayError ret = setShadowAlpha(alpha);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // setOverlaySize, setOverlayWidth and setOverlayHeight share one layout, an int id
                // then one float, under codes 19, 20 and 21; only the code tells them apart, so a
                // wrong code would hand the value to the wrong setter without any error.
                case TRANSACTION_setOverlaySize: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float size = data.readFloat();
                    VROverlayError ret = setOverlaySize(id, size);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setOverlayWidth: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float width = data.readFloat();
                    VROverlayError ret = setOverlayWidth(id, width);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setOverlayHeight: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float height = data.readFloat();
                    VROverlayError ret = setOverlayHeight(id, height);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // The Proxy writes true as 1 and false as 0, and this read treats any non-zero
                // value as true, so a stray 2 would also read as true.
                case TRANSACTION_setShowGaze: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean show = data.readInt() != 0;
                    VROverlayError ret = setShowGaze(id, show);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // Width and height arrive as ints, unlike the float sizes of codes 19 to 21; the
                // call returns nothing, so the reply holds only the exception header.
                case TRANSACTION_setOverlaySurfaceSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int width = data.readInt();
                    int height = data.readInt();
                    setOverlaySurfaceSize(id, width, height);
                    reply.writeNoException();
                    return true;
                }
                // A void call carrying just an id; the Proxy still waits for this reply, so an
                // exception from the implementation reaches the caller.
                case TRANSACTION_removeOverlaySurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    removeOverlaySurface(id);
                    reply.writeNoException();
                    return true;
                }
                // writeTypedArray writes the element count and then, for each Surface, a 1 plus
                // its parceled form or a 0 for a null slot; a null array is written as -1 and
                // comes back as null from the Proxy's createTypedArray, so both the array and its
                // elements may be null.
                case TRANSACTION_getOverlaySurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    Surface[] ret = getOverlaySurface(id);
                    reply.writeNoException();
                    reply.writeTypedArray(ret, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                // Two ints, the overlay id then controllerIdx; nothing is returned, so the caller
                // learns of a failure only through an exception.
                case TRANSACTION_setFocusedController: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int controllerIdx = data.readInt();
                    setFocusedController(id, controllerIdx);
                    reply.writeNoException();
                    return true;
                }
                // The priority int is passed through unchanged; this switch applies no ordering or
                // range to it.
                case TRANSACTION_setPriority: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int priority = data.readInt();
                    setPriority(id, priority);
                    reply.writeNoException();
                    return true;
                }
                // A returned callback is sent as its binder, and a null result as a null binder,
                // which the Proxy's readStrongBinder returns as null.
                case TRANSACTION_getActivityCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVROverlayActivityCallback ret = getActivityCallback();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                // Reads the version string before the callback binder, matching the Proxy's write
                // order; the callback is null when the Proxy was given null.
                case TRANSACTION_registerCallbackVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String version = data.readString();
                    IVROverlayActivityCallback callback =
                            IVROverlayActivityCallback.Stub.asInterface(data.readStrongBinder());
                    registerCallbackVersion(version, callback);
                    reply.writeNoException();
                    return true;
                }
                // Carries no arguments; the reply holds only the exception header, so the caller
                // learns only whether the implementation threw.
                case TRANSACTION_notifyActivityCallbackDied: {
                    data.enforceInterface(DESCRIPTOR);
                    notifyActivityCallbackDied();
                    reply.writeNoException();
                    return true;
                }
                // Boolean reply encoded as int 1 or 0; the Proxy turns any non-zero value into
                // true.
                case TRANSACTION_isCurrentVRActivityDied: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isCurrentVRActivityDied();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                // VRActivityStatus uses the same flag-then-object encoding as VROverlayError, so a
                // null status from the implementation reaches the caller as null.
                case TRANSACTION_getVRActivityStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    VRActivityStatus ret = getVRActivityStatus();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // getTrackingMode, getClientVersion, getInteractionMode and getGazeTriggerType,
                // codes 33 to 36, each read only the token and return a bare int passed through
                // without translation.
                case TRANSACTION_getTrackingMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getTrackingMode();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getClientVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getClientVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getInteractionMode: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getInteractionMode();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getGazeTriggerType: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getGazeTriggerType();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                // The pass-through API object arrives as a binder, null if the Proxy was given
                // null; the matching getter at code 38 sends a binder back the same way.
                case TRANSACTION_registerPassThroughCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRPassThroughOverlayApi api =
                            IVRPassThroughOverlayApi.Stub.asInterface(data.readStrongBinder());
                    registerPassThroughCallback(api);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getPassThroughCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRPassThroughOverlayApi ret = getPassThroughCallback();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                // Both directions carry an optional Bundle behind a presence flag: a null request
                // is written as 0 and passed as null, and a null result goes back as 0 and becomes
                // null in the Proxy.
                case TRANSACTION_getParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = getParameter(params);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // Bundle in, VROverlayError out, each behind its own flag; the request flag is
                // read before the Bundle, and the result flag is written after writeNoException.
                case TRANSACTION_setParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    VROverlayError ret = setParameter(params);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // onVROverlayResume, onVROverlayPause, onVROverlayDestroy and triggerClientReady,
                // codes 41 to 44, read only the token yet stay two-way, so each caller blocks
                // until the implementation returns.
                case TRANSACTION_onVROverlayResume: {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayResume();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayPause: {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayPause();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onVROverlayDestroy: {
                    data.enforceInterface(DESCRIPTOR);
                    onVROverlayDestroy();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_triggerClientReady: {
                    data.enforceInterface(DESCRIPTOR);
                    triggerClientReady();
                    reply.writeNoException();
                    return true;
                }
                // Two optional objects, each behind its own flag, read strictly in Proxy order:
                // flag, eventType, flag, inputId. With eventType null and inputId set the data is
                // 0, 1, then inputId's fields; reading inputId's flag first would consume
                // eventType's bytes instead.
                case TRANSACTION_onButtonEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    VREventType eventType = null;
                    if (data.readInt() != 0)
                        eventType = VREventType.CREATOR.createFromParcel(data);
                    VRInputId inputId = null;
                    if (data.readInt() != 0)
                        inputId = VRInputId.CREATOR.createFromParcel(data);
                    onButtonEvent(eventType, inputId);
                    reply.writeNoException();
                    return true;
                }
                // deviceIndex is read after both optional objects, so its position in the parcel
                // depends on which of them were present; it must stay last here as it is in the
                // Proxy.
                case TRANSACTION_onButtonDeviceEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    VREventType eventType = null;
                    if (data.readInt() != 0)
                        eventType = VREventType.CREATOR.createFromParcel(data);
                    VRInputId inputId = null;
                    if (data.readInt() != 0)
                        inputId = VRInputId.CREATOR.createFromParcel(data);
                    int deviceIndex = data.readInt();
                    onButtonDeviceEvent(eventType, inputId, deviceIndex);
                    reply.writeNoException();
                    return true;
                }
                // type, id and deviceIndex are three ints read in order; swapping any two in the
                // Proxy would still compile and run but hand the values to the wrong parameters.
                case TRANSACTION_onReceiveEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    int id = data.readInt();
                    int deviceIndex = data.readInt();
                    onReceiveEvent(type, id, deviceIndex);
                    reply.writeNoException();
                    return true;
                }
                // Read order is id, x, y, deviceIndex; Parcel keeps no type tags, so reading a
                // float where an int was written reinterprets its bits instead of failing.
                case TRANSACTION_onRayEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float x = data.readFloat();
                    float y = data.readFloat();
                    int deviceIndex = data.readInt();
                    onRayEvent(id, x, y, deviceIndex);
                    reply.writeNoException();
                    return true;
                }
                // The new mode is a bare int handed to the implementation unchanged;
                // getInteractionMode at code 35 returns an int the same way.
                case TRANSACTION_onInteractionModeChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int mode = data.readInt();
                    onInteractionModeChange(mode);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onGazeTriggerTypeChange: {
                    data.enforceInterface(DESCRIPTOR);
                    int type = data.readInt();
                    onGazeTriggerTypeChange(type);
                    reply.writeNoException();
                    return true;
                }
                // onOverlayShow and onOverlayDismiss, codes 51 and 52, each carry only an overlay
                // id and return nothing.
                case TRANSACTION_onOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    onOverlayShow(id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onOverlayDismiss: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    onOverlayDismiss(id);
                    reply.writeNoException();
                    return true;
                }
                // A single optional VRInputId behind a presence flag, so the implementation
                // receives null if the Proxy was given null.
                case TRANSACTION_onDefaultTriggerIdChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    VRInputId inputId = null;
                    if (data.readInt() != 0)
                        inputId = VRInputId.CREATOR.createFromParcel(data);
                    onDefaultTriggerIdChanged(inputId);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this switch lacks go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVROverlayServiceManager {
            /**
             * The remote binder every call of this Proxy goes through; asBinder returns it so the
             * Proxy can itself be written into another parcel as a binder.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Answers from the local constant without contacting the remote side.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            /**
             * Writes the name before the binder, the order the Stub reads them; a null callback is
             * written as a null binder instead of throwing.
             */
            @Override
            public void registerEventCallback(String serviceName, IVROverlayEventCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes a synchronous two-way transaction: the thread blocks until the
                    // service's onTransact returns, so a call made on the main thread stalls it
                    // for the whole remote call.
                    mRemote.transact(TRANSACTION_registerEventCallback, data, reply, 0);
                    // Rethrows an exception recorded by the service side; when the Stub wrote
                    // writeNoException it returns and any later read starts at the result.
                    reply.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool whether the call
                    // succeeds, fails in transport with a RemoteException or rethrows a remote
                    // exception.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unRegisterEventCallback(String serviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    mRemote.transact(TRANSACTION_unRegisterEventCallback, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The int is read only after readException, because the Stub writes the exception
             * header first; if the remote side threw, readException throws and no result is read.
             */
            @Override
            public int genOverlayWithName(String serviceName, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(serviceName);
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_genOverlayWithName, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int regenOverlay(int id, int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_regenOverlay, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Reads the presence flag the Stub wrote: 0 returns null, anything else rebuilds a
             * VROverlayError from the reply; showOverlay, hideOverlay and the other VROverlayError
             * methods repeat this step.
             */
            @Override
            public VROverlayError delOverlay(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_delOverlay, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError showOverlay(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_showOverlay, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError hideOverlay(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_hideOverlay, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Converts the int back to a boolean; any non-zero value counts as true.
             */
            @Override
            public boolean isOverlayShow(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_isOverlayShow, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * writeDoubleArray writes the length and then each double; a null pose goes out as
             * length -1 and reaches the Stub as null.
             */
            @Override
            public VROverlayError setOverlayPose(int id, double[] pose) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeDoubleArray(pose);
                    mRemote.transact(TRANSACTION_setOverlayPose, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayAbsolutePosition(int id, double[] position)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeDoubleArray(position);
                    mRemote.transact(TRANSACTION_setOverlayAbsolutePosition, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayFixedPosition(int id, double[] position)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeDoubleArray(position);
                    mRemote.transact(TRANSACTION_setOverlayFixedPosition, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * createFloatArray returns null when the Stub wrote a null array as length -1, so
             * callers must check before indexing.
             */
            @Override
            public float[] getOverlayFixedPosition(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getOverlayFixedPosition, data, reply, 0);
                    reply.readException();
                    return reply.createFloatArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getOverlayTransformType(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getOverlayTransformType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Channels go out as red, green, blue, the exact order the Stub reads them.
             */
            @Override
            public VROverlayError setBlendOverlayColor(int id, float fRed, float fGreen,
                    float fBlue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(fRed);
                    data.writeFloat(fGreen);
                    data.writeFloat(fBlue);
                    mRemote.transact(TRANSACTION_setBlendOverlayColor, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public float[] getBlendOverlayColor(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getBlendOverlayColor, data, reply, 0);
                    reply.readException();
                    return reply.createFloatArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setBlendOverlayAlpha(int id, float fAlpha)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(fAlpha);
                    mRemote.transact(TRANSACTION_setBlendOverlayAlpha, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * readFloat takes the value right after the exception header; with no presence flag a
             * float comes back whenever no exception was recorded.
             */
            @Override
            public float getBlendOverlayAlpha(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getBlendOverlayAlpha, data, reply, 0);
                    reply.readException();
                    return reply.readFloat();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the alpha; there is no id parameter to write.
             */
            @Override
            public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeFloat(alpha);
                    mRemote.transact(TRANSACTION_setShadowAlpha, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlaySize(int id, float size) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(size);
                    mRemote.transact(TRANSACTION_setOverlaySize, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayWidth(int id, float width) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(width);
                    mRemote.transact(TRANSACTION_setOverlayWidth, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayHeight(int id, float height) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(height);
                    mRemote.transact(TRANSACTION_setOverlayHeight, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * true goes out as 1 and false as 0, matching the Stub's non-zero test.
             */
            @Override
            public VROverlayError setShowGaze(int id, boolean show) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(show ? 1 : 0);
                    mRemote.transact(TRANSACTION_setShowGaze, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes id, width, height in the order the Stub reads them; nothing comes back but
             * the exception header.
             */
            @Override
            public void setOverlaySurfaceSize(int id, int width, int height)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(width);
                    data.writeInt(height);
                    mRemote.transact(TRANSACTION_setOverlaySurfaceSize, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeOverlaySurface(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_removeOverlaySurface, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Surface.CREATOR rebuilds each non-null element; a 0 slot becomes a null element and
             * a -1 count a null array.
             */
            @Override
            public Surface[] getOverlaySurface(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getOverlaySurface, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArray(Surface.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFocusedController(int id, int controllerIdx) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(controllerIdx);
                    mRemote.transact(TRANSACTION_setFocusedController, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setPriority(int id, int priority) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeInt(priority);
                    mRemote.transact(TRANSACTION_setPriority, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The callback comes back as a binder and is handed to
             * IVROverlayActivityCallback.Stub.asInterface; the Stub writes a null binder when its
             * implementation returned null.
             */
            @Override
            public IVROverlayActivityCallback getActivityCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getActivityCallback, data, reply, 0);
                    reply.readException();
                    return IVROverlayActivityCallback.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Version string first, then the callback binder or null, matching the Stub's reads.
             */
            @Override
            public void registerCallbackVersion(String version, IVROverlayActivityCallback callback)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(version);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerCallbackVersion, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notifyActivityCallbackDied() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_notifyActivityCallbackDied, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isCurrentVRActivityDied() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isCurrentVRActivityDied, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Flag 0 yields null, so a caller must handle a missing status.
             */
            @Override
            public VRActivityStatus getVRActivityStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVRActivityStatus, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VRActivityStatus.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token and reads a bare int after the exception header;
             * getClientVersion, getInteractionMode and getGazeTriggerType below work the same way.
             */
            @Override
            public int getTrackingMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTrackingMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getClientVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getClientVersion, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getInteractionMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInteractionMode, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getGazeTriggerType() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getGazeTriggerType, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * A null api is written as a null binder, so passing null still makes the call and the
             * Stub receives null.
             */
            @Override
            public void registerPassThroughCallback(IVRPassThroughOverlayApi api)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(api != null ? api.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerPassThroughCallback, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IVRPassThroughOverlayApi getPassThroughCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getPassThroughCallback, data, reply, 0);
                    reply.readException();
                    return IVRPassThroughOverlayApi.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes the request Bundle behind a flag and reads the result the same way; either
             * may be null.
             */
            @Override
            public Bundle getParameter(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_getParameter, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * The request Bundle goes out behind a flag and the VROverlayError result comes back
             * behind another.
             */
            @Override
            public VROverlayError setParameter(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_setParameter, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the token; still two-way, so the caller waits for the service and sees
             * any exception it recorded.
             */
            @Override
            public void onVROverlayResume() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onVROverlayResume, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVROverlayPause() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onVROverlayPause, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVROverlayDestroy() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onVROverlayDestroy, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void triggerClientReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_triggerClientReady, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Each object gets its own 1 or 0 flag before its body, so either may be null
             * independently of the other.
             */
            @Override
            public void onButtonEvent(VREventType eventType, VRInputId inputId)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (eventType != null) {
                        data.writeInt(1);
                        eventType.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    if (inputId != null) {
                        data.writeInt(1);
                        inputId.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_onButtonEvent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * deviceIndex is written after both optional objects, the point at which the Stub
             * reads it.
             */
            @Override
            public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId,
                    int deviceIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (eventType != null) {
                        data.writeInt(1);
                        eventType.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    if (inputId != null) {
                        data.writeInt(1);
                        inputId.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    data.writeInt(deviceIndex);
                    mRemote.transact(TRANSACTION_onButtonDeviceEvent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes type, id, deviceIndex in the exact order the Stub reads them.
             */
            @Override
            public void onReceiveEvent(int type, int id, int deviceIndex) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(id);
                    data.writeInt(deviceIndex);
                    mRemote.transact(TRANSACTION_onReceiveEvent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Writes id, x, y, deviceIndex; the two floats sit between the ints, as the Stub
             * expects.
             */
            @Override
            public void onRayEvent(int id, float x, float y, int deviceIndex)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    data.writeFloat(x);
                    data.writeFloat(y);
                    data.writeInt(deviceIndex);
                    mRemote.transact(TRANSACTION_onRayEvent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onInteractionModeChange(int mode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(mode);
                    mRemote.transact(TRANSACTION_onInteractionModeChange, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onGazeTriggerTypeChange(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_onGazeTriggerTypeChange, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Sends only the id; onOverlayDismiss below differs from this method only in its
             * transaction code.
             */
            @Override
            public void onOverlayShow(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_onOverlayShow, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onOverlayDismiss(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_onOverlayDismiss, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Flag 1 plus the object, or flag 0 for null, as the Stub reads it.
             */
            @Override
            public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (inputId != null) {
                        data.writeInt(1);
                        inputId.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_onDefaultTriggerIdChanged, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Each method throws RemoteException because, through the Proxy, every call is a blocking
     * binder transaction that can fail in transport.
     */
    public void registerEventCallback(String serviceName, IVROverlayEventCallback callback)
            throws RemoteException;
    public void unRegisterEventCallback(String serviceName) throws RemoteException;
    public int genOverlayWithName(String serviceName, int type) throws RemoteException;
    public int regenOverlay(int id, int type) throws RemoteException;
    /**
     * Returns a VROverlayError or null; null reaches a remote caller as null.
     */
    public VROverlayError delOverlay(int id) throws RemoteException;
    public VROverlayError showOverlay(int id) throws RemoteException;
    public VROverlayError hideOverlay(int id) throws RemoteException;
    public boolean isOverlayShow(int id) throws RemoteException;
    public VROverlayError setOverlayPose(int id, double[] pose) throws RemoteException;
    public VROverlayError setOverlayAbsolutePosition(int id, double[] position)
            throws RemoteException;
    public VROverlayError setOverlayFixedPosition(int id, double[] position) throws RemoteException;
    public float[] getOverlayFixedPosition(int id) throws RemoteException;
    /** 1 for an absolute position, 2 for a fixed one. */
    public int getOverlayTransformType(int id) throws RemoteException;
    public VROverlayError setBlendOverlayColor(int id, float fRed, float fGreen, float fBlue)
            throws RemoteException;
    public float[] getBlendOverlayColor(int id) throws RemoteException;
    public VROverlayError setBlendOverlayAlpha(int id, float fAlpha) throws RemoteException;
    public float getBlendOverlayAlpha(int id) throws RemoteException;
    public VROverlayError setShadowAlpha(float alpha) throws RemoteException;
    public VROverlayError setOverlaySize(int id, float size) throws RemoteException;
    public VROverlayError setOverlayWidth(int id, float width) throws RemoteException;
    public VROverlayError setOverlayHeight(int id, float height) throws RemoteException;
    public VROverlayError setShowGaze(int id, boolean show) throws RemoteException;
    public void setOverlaySurfaceSize(int id, int width, int height) throws RemoteException;
    public void removeOverlaySurface(int id) throws RemoteException;
    /**
     * May return null or an array with null elements; both survive the trip to the client.
     */
    public Surface[] getOverlaySurface(int id) throws RemoteException;
    public void setFocusedController(int id, int controllerIdx) throws RemoteException;
    public void setPriority(int id, int priority) throws RemoteException;
    public IVROverlayActivityCallback getActivityCallback() throws RemoteException;
    public void registerCallbackVersion(String version, IVROverlayActivityCallback callback)
            throws RemoteException;
    public void notifyActivityCallbackDied() throws RemoteException;
    public boolean isCurrentVRActivityDied() throws RemoteException;
    public VRActivityStatus getVRActivityStatus() throws RemoteException;
    public int getTrackingMode() throws RemoteException;
    public int getClientVersion() throws RemoteException;
    public int getInteractionMode() throws RemoteException;
    public int getGazeTriggerType() throws RemoteException;
    public void registerPassThroughCallback(IVRPassThroughOverlayApi api) throws RemoteException;
    public IVRPassThroughOverlayApi getPassThroughCallback() throws RemoteException;
    /**
     * Bundle in and Bundle out, either side possibly null.
     */
    public Bundle getParameter(Bundle params) throws RemoteException;
    public VROverlayError setParameter(Bundle params) throws RemoteException;
    public void onVROverlayResume() throws RemoteException;
    public void onVROverlayPause() throws RemoteException;
    public void onVROverlayDestroy() throws RemoteException;
    public void triggerClientReady() throws RemoteException;
    public void onButtonEvent(VREventType eventType, VRInputId inputId) throws RemoteException;
    public void onButtonDeviceEvent(VREventType eventType, VRInputId inputId, int deviceIndex)
            throws RemoteException;
    public void onReceiveEvent(int type, int id, int deviceIndex) throws RemoteException;
    public void onRayEvent(int id, float x, float y, int deviceIndex) throws RemoteException;
    public void onInteractionModeChange(int mode) throws RemoteException;
    public void onGazeTriggerTypeChange(int type) throws RemoteException;
    public void onOverlayShow(int id) throws RemoteException;
    public void onOverlayDismiss(int id) throws RemoteException;
    public void onDefaultTriggerIdChanged(VRInputId inputId) throws RemoteException;
}
