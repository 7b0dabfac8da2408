/*
 * Carries overlay calls between processes over Binder. A caller holding the activity's binder gets
 * an instance from Stub.asInterface, and each method call becomes a numbered transaction. The
 * Proxy writes the arguments to a Parcel, and the Stub's onTransact reads them, calls the real
 * implementation and fills the reply. Each call's wire layout is fixed by a matching pair of code
 * on both sides: the interface token, then the arguments in declaration order, then a no-exception
 * marker followed by the result. Nullable Parcelables travel behind an int presence flag, booleans
 * as 1 or 0, and arrays with a length prefix.
 */
package com.htc.vr.sdk.overlay;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * The VR activity's side of the overlay system. The activity registers it with the overlay service
 * manager (registerCallbackVersion); overlay services fetch it with getActivityCallback to draw
 * into the activity and change its overlays.
 */
public interface IVROverlayActivityCallback extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVROverlayActivityCallback {
        /**
         * Every Proxy call writes this as the interface token, and the Stub checks it with
         * enforceInterface. A caller built with a different string is rejected, so both ends must
         * carry exactly this value.
         */
        private static final String DESCRIPTOR =
                "com.htc.vr.sdk.overlay.IVROverlayActivityCallback";

        /**
         * Registers this object under DESCRIPTOR, so queryLocalInterface on its own binder returns
         * it. asInterface relies on this to skip the Proxy within one process, where calls become
         * direct Java calls with no parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVROverlayActivityCallback asInterface(IBinder obj) {
            if (obj == null) return null;
            // For a binder from another process queryLocalInterface gives null, so control falls
            // through to the Proxy. For one in this process it gives the Stub registered in the
            // constructor.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVROverlayActivityCallback)
                return (IVROverlayActivityCallback)iface;

            // Each call makes a new Proxy around the same binder. The Proxy holds nothing but the
            // binder, so several such proxies behave alike.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // A Stub is its own binder, whereas a Proxy hands back the remote binder it wraps.
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_isActivityDestroyed = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * With FIRST_CALL_TRANSACTION equal to 1, the codes run without gaps from 1 for
         * isActivityDestroyed to 50 for setParameter. For example, genOverlay is 1 + 2 = 3 and
         * getOverlaySurface is 1 + 42 = 43.
         */
        static final int TRANSACTION_isActivityResumed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_genOverlay = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_regenOverlay = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_delOverlay = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getNextSerialNumber = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getTaskCountInQueueVRActivity =
                (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_asyncDrawBitmapToVRActivity =
                (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_drawBitmapToVRActivity = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_asyncDrawBitmapToDashboard =
                (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_drawBitmapToDashboard = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_setDashboardPose = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_setBlendOverlayColor = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getBlendOverlayColor = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_setBlendOverlayAlpha = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getBlendOverlayAlpha = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_setOverlayPose = (IBinder.FIRST_CALL_TRANSACTION + 16);
        static final int TRANSACTION_setOverlayAbsolutePosition =
                (IBinder.FIRST_CALL_TRANSACTION + 17);
        static final int TRANSACTION_setOverlayFixedPosition =
                (IBinder.FIRST_CALL_TRANSACTION + 18);
        static final int TRANSACTION_getOverlayFixedPosition =
                (IBinder.FIRST_CALL_TRANSACTION + 19);
        static final int TRANSACTION_getOverlayTransformType =
                (IBinder.FIRST_CALL_TRANSACTION + 20);
        static final int TRANSACTION_showOverlay = (IBinder.FIRST_CALL_TRANSACTION + 21);
        static final int TRANSACTION_showDashboard = (IBinder.FIRST_CALL_TRANSACTION + 22);
        static final int TRANSACTION_hideOverlay = (IBinder.FIRST_CALL_TRANSACTION + 23);
        static final int TRANSACTION_isOverlayShow = (IBinder.FIRST_CALL_TRANSACTION + 24);
        static final int TRANSACTION_setSystemOverlayDuration =
                (IBinder.FIRST_CALL_TRANSACTION + 25);
        static final int TRANSACTION_hideDashboard = (IBinder.FIRST_CALL_TRANSACTION + 26);
        static final int TRANSACTION_setOverlayFocus = (IBinder.FIRST_CALL_TRANSACTION + 27);
        static final int TRANSACTION_setShadowAlpha = (IBinder.FIRST_CALL_TRANSACTION + 28);
        static final int TRANSACTION_setOverlaySize = (IBinder.FIRST_CALL_TRANSACTION + 29);
        static final int TRANSACTION_setOverlayWidth = (IBinder.FIRST_CALL_TRANSACTION + 30);
        static final int TRANSACTION_setOverlayHeight = (IBinder.FIRST_CALL_TRANSACTION + 31);
        static final int TRANSACTION_isLowMemory = (IBinder.FIRST_CALL_TRANSACTION + 32);
        static final int TRANSACTION_triggerRecenter = (IBinder.FIRST_CALL_TRANSACTION + 33);
        static final int TRANSACTION_setGazePercentage = (IBinder.FIRST_CALL_TRANSACTION + 34);
        static final int TRANSACTION_getNextDashboardSerialNumber =
                (IBinder.FIRST_CALL_TRANSACTION + 35);
        static final int TRANSACTION_isDashboardShown = (IBinder.FIRST_CALL_TRANSACTION + 36);
        static final int TRANSACTION_isNativeDashboardCreated =
                (IBinder.FIRST_CALL_TRANSACTION + 37);
        static final int TRANSACTION_setShowShadow = (IBinder.FIRST_CALL_TRANSACTION + 38);
        static final int TRANSACTION_setShowGaze = (IBinder.FIRST_CALL_TRANSACTION + 39);
        static final int TRANSACTION_getInteractionMode = (IBinder.FIRST_CALL_TRANSACTION + 40);
        static final int TRANSACTION_getGazeTriggerType = (IBinder.FIRST_CALL_TRANSACTION + 41);
        static final int TRANSACTION_getOverlaySurface = (IBinder.FIRST_CALL_TRANSACTION + 42);
        static final int TRANSACTION_setOverlaySurfaceSize = (IBinder.FIRST_CALL_TRANSACTION + 43);
        static final int TRANSACTION_removeOverlaySurface = (IBinder.FIRST_CALL_TRANSACTION + 44);
        static final int TRANSACTION_getClientVersion = (IBinder.FIRST_CALL_TRANSACTION + 45);
        static final int TRANSACTION_setFadeOutEnable = (IBinder.FIRST_CALL_TRANSACTION + 46);
        static final int TRANSACTION_getFadeOutDuration = (IBinder.FIRST_CALL_TRANSACTION + 47);
        static final int TRANSACTION_getParameter = (IBinder.FIRST_CALL_TRANSACTION + 48);
        /**
         * setParameter, at FIRST_CALL_TRANSACTION + 49, is the highest code; anything above it
         * reaches the default branch of onTransact.
         */
        static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION + 49);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case reads the request in exactly the order its Proxy method wrote it, then
            // returns true to mark the code as handled. Any change in that order on one side only
            // would read values into the wrong parameters.
            switch (code) {
                // The framework's descriptor query carries no token and gets back only the string,
                // without the no-exception marker that the other codes write.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isActivityDestroyed: {
                    // enforceInterface throws SecurityException when the token at the start of
                    // data is not DESCRIPTOR, so every case checks it before reading any argument.
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isActivityDestroyed();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before it reads the value. The boolean then goes out as 1 or
                    // 0.
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isActivityResumed: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isActivityResumed();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_genOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    // This is the single int written by Proxy.genOverlay, and the int result goes
                    // back unchanged after the marker.
                    int type = data.readInt();
                    int ret = genOverlay(type);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_regenOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    // id is read before type, matching Proxy.regenOverlay's write order; swapping
                    // either side alone would exchange the two values.
                    int id = data.readInt();
                    int type = data.readInt();
                    int ret = regenOverlay(id, type);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_delOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // This maps a VROverlayError result into the reply; the same null-flag pattern
                    // repeats in every case that returns one.
                    VROverlayError ret = delOverlay(id);
                    reply.writeNoException();
                    // A non-null result is written as 1 followed by the object, and a null one as
                    // a lone 0. Proxy.delOverlay reads the flag to decide whether to rebuild a
                    // VROverlayError.
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the object as a return value while
                        // it is flattened into the reply.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getNextSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int ret = getNextSerialNumber(id);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getTaskCountInQueueVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getTaskCountInQueueVRActivity();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_asyncDrawBitmapToVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    Bitmap bmp = null;
                    // A flag of 0 means the caller passed no bitmap, and the implementation
                    // receives null. Otherwise the bitmap is rebuilt from the parcel, so it is a
                    // new object and not the caller's.
                    if (data.readInt() != 0)
                        bmp = Bitmap.CREATOR.createFromParcel(data);
                    // serialNumber follows the bitmap on the wire, so it can only be read once the
                    // bitmap, if present, has been consumed.
                    int serialNumber = data.readInt();
                    VROverlayError ret = asyncDrawBitmapToVRActivity(id, bmp, serialNumber);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_drawBitmapToVRActivity: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    Bitmap bmp = null;
                    if (data.readInt() != 0)
                        bmp = Bitmap.CREATOR.createFromParcel(data);
                    // This is the same layout as the async variant, without the serial number
                    // after the bitmap.
                    VROverlayError ret = drawBitmapToVRActivity(id, bmp);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_asyncDrawBitmapToDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    // Dashboard draws carry no overlay id, so the optional bitmap is the first
                    // thing after the token.
                    Bitmap bmp = null;
                    if (data.readInt() != 0)
                        bmp = Bitmap.CREATOR.createFromParcel(data);
                    // This is read after the bitmap, matching Proxy.asyncDrawBitmapToDashboard's
                    // write order.
                    int serialNumber = data.readInt();
                    VROverlayError ret = asyncDrawBitmapToDashboard(bmp, serialNumber);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_drawBitmapToDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bmp = null;
                    if (data.readInt() != 0)
                        bmp = Bitmap.CREATOR.createFromParcel(data);
                    VROverlayError ret = drawBitmapToDashboard(bmp);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setDashboardPose: {
                    data.enforceInterface(DESCRIPTOR);
                    // createDoubleArray reads a length and then that many doubles. A null array
                    // written by the Proxy arrives as null, so setDashboardPose may receive null.
                    double[] pose = data.createDoubleArray();
                    VROverlayError ret = setDashboardPose(pose);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The colour channels arrive in red, green, blue order after the id. For
                    // example, a call with (3, 1f, 0.5f, 0f) is read back as id 3, red 1, green
                    // 0.5 and blue 0.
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
                case TRANSACTION_getBlendOverlayColor: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float[] ret = getBlendOverlayColor(id);
                    reply.writeNoException();
                    // writeFloatArray writes the length and the values, or -1 for a null array,
                    // which Proxy.getBlendOverlayColor turns back into null through
                    // createFloatArray.
                    reply.writeFloatArray(ret);
                    return true;
                }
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
                case TRANSACTION_getBlendOverlayAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    float ret = getBlendOverlayAlpha(id);
                    reply.writeNoException();
                    // A plain float has no presence flag, so the reply is just the marker and the
                    // value; it cannot signal absence.
                    reply.writeFloat(ret);
                    return true;
                }
                case TRANSACTION_setOverlayPose: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id comes before the pose array. The array keeps whatever length the
                    // caller chose, since nothing here checks it.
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
                case TRANSACTION_setOverlayAbsolutePosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // This uses the same layout as setOverlayPose: an id, then a length-prefixed
                    // double array.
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
                case TRANSACTION_getOverlayFixedPosition: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The reply is a float array, whereas setOverlayFixedPosition sends a double
                    // array; the two calls do not share an element type.
                    float[] ret = getOverlayFixedPosition(id);
                    reply.writeNoException();
                    reply.writeFloatArray(ret);
                    return true;
                }
                case TRANSACTION_getOverlayTransformType: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    int ret = getOverlayTransformType(id);
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_showOverlay: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // showOverlay, hideOverlay and delOverlay share one layout: a single id in,
                    // and an optional VROverlayError out.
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
                case TRANSACTION_showDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    // No argument follows the token, but the reply still carries the marker and
                    // the null flag.
                    VROverlayError ret = showDashboard();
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
                case TRANSACTION_isOverlayShow: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean ret = isOverlayShow(id);
                    reply.writeNoException();
                    // As with the other boolean results, only 0 or 1 is written, and the Proxy
                    // treats any nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setSystemOverlayDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    // The int count of milliseconds is passed on as sent; no range check is made
                    // here.
                    int milliSeconds = data.readInt();
                    VROverlayError ret = setSystemOverlayDuration(milliSeconds);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_hideDashboard: {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError ret = hideDashboard();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setOverlayFocus: {
                    data.enforceInterface(DESCRIPTOR);
                    // Booleans travel as ints, so any nonzero value read here becomes true; the
                    // Proxy only ever writes 1 or 0.
                    boolean enable = data.readInt() != 0;
                    VROverlayError ret = setOverlayFocus(enable);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setShadowAlpha: {
                    data.enforceInterface(DESCRIPTOR);
                    // Unlike setBlendOverlayAlpha, this takes no overlay id; the float is the only
                    // argument.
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
                case TRANSACTION_setOverlaySize: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The size, width and height cases each read an id and then one float,
                    // matching their Proxy methods' two writes.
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
                case TRANSACTION_isLowMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isLowMemory();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_triggerRecenter: {
                    data.enforceInterface(DESCRIPTOR);
                    VROverlayError ret = triggerRecenter();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setGazePercentage: {
                    data.enforceInterface(DESCRIPTOR);
                    int percentage = data.readInt();
                    setGazePercentage(percentage);
                    // A void call still writes the no-exception marker, because the Proxy waits
                    // for the reply and calls readException on it.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getNextDashboardSerialNumber: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getNextDashboardSerialNumber();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_isDashboardShown: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isDashboardShown();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_isNativeDashboardCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = isNativeDashboardCreated();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setShowShadow: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    // The id comes first and then the flag; the setShowGaze case below uses the
                    // same layout.
                    boolean enable = data.readInt() != 0;
                    VROverlayError ret = setShowShadow(id, enable);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setShowGaze: {
                    data.enforceInterface(DESCRIPTOR);
                    int id = data.readInt();
                    boolean enable = data.readInt() != 0;
                    VROverlayError ret = setShowGaze(id, enable);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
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
                case TRANSACTION_getOverlaySurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int overlayId = data.readInt();
                    Surface[] ret = getOverlaySurface(overlayId);
                    reply.writeNoException();
                    // writeTypedArray writes the length, or -1 for null, then a presence flag and
                    // the Surface for each element. Proxy.getOverlaySurface reads this back with
                    // Surface.CREATOR.
                    reply.writeTypedArray(ret, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_setOverlaySurfaceSize: {
                    data.enforceInterface(DESCRIPTOR);
                    int overlayId = data.readInt();
                    int width = data.readInt();
                    int height = data.readInt();
                    // Three ints arrive in the order overlayId, width, height, and nothing but the
                    // marker goes back.
                    setOverlaySurfaceSize(overlayId, width, height);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_removeOverlaySurface: {
                    data.enforceInterface(DESCRIPTOR);
                    int overlayId = data.readInt();
                    removeOverlaySurface(overlayId);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getClientVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getClientVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_setFadeOutEnable: {
                    data.enforceInterface(DESCRIPTOR);
                    int value = data.readInt();
                    // The int is passed on as given; with no result, the Proxy only checks the
                    // reply for an exception.
                    setFadeOutEnable(value);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getFadeOutDuration: {
                    data.enforceInterface(DESCRIPTOR);
                    // No argument is read for this code, so the reply is a single int after the
                    // marker.
                    int ret = getFadeOutDuration();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    // The params Bundle is optional: flag 0 yields null, and flag 1 a Bundle
                    // rebuilt from the parcel.
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = getParameter(params);
                    reply.writeNoException();
                    // getParameter is the only call that returns a Bundle, and it uses the same
                    // 1-or-0 presence flag as the VROverlayError results.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_setParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    // This takes the same optional Bundle as getParameter but answers with an
                    // optional VROverlayError.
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
                default:
                    // Unknown codes go to Binder.onTransact, which handles the framework's own
                    // codes and returns false for the rest, so the caller's transact learns that
                    // the code was not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVROverlayActivityCallback {
            /**
             * This is the remote object every call is sent to; it is set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped binder, so asInterface on it inside this process yields
                // another Proxy rather than a Stub.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                // This is the same string the Stub writes in answer to INTERFACE_TRANSACTION.
                return DESCRIPTOR;
            }

            @Override
            public boolean isActivityDestroyed() throws RemoteException {
                // Both parcels come from the pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written before any argument, because the Stub's
                    // enforceInterface reads it first.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: transact returns only after the other
                    // side's onTransact has filled reply.
                    mRemote.transact(TRANSACTION_isActivityDestroyed, data, reply, 0);
                    // readException throws if the other side reported an exception, so a result is
                    // read only from a reply that carries none.
                    reply.readException();
                    // The Stub writes 1 or 0, and any nonzero value counts as true.
                    return reply.readInt() != 0;
                }
                finally {
                    // After recycle the parcels must not be touched; by then the return value has
                    // already been read out of reply.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isActivityResumed() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isActivityResumed, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int genOverlay(int type) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This single write matches the one readInt in the Stub's genOverlay case.
                    data.writeInt(type);
                    mRemote.transact(TRANSACTION_genOverlay, data, reply, 0);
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
                    // id is written before type, which is the order the Stub reads them.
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

            @Override
            public VROverlayError delOverlay(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_delOverlay, data, reply, 0);
                    reply.readException();
                    // Flag 1 means a VROverlayError follows and is rebuilt from the reply; flag 0
                    // means the implementation returned null.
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
            public int getNextSerialNumber(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getNextSerialNumber, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getTaskCountInQueueVRActivity() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTaskCountInQueueVRActivity, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bmp, int serialNumber)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // A null bitmap is sent as a lone 0, so the Stub passes null on; otherwise the
                    // flag is 1, followed by the flattened bitmap.
                    if (bmp != null) {
                        data.writeInt(1);
                        // Flags 0 are used here, unlike the Stub's PARCELABLE_WRITE_RETURN_VALUE,
                        // because the bitmap is an argument and not a result.
                        bmp.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // This is written after the bitmap, the order in which the Stub reads; moving
                    // it would shift every later read.
                    data.writeInt(serialNumber);
                    mRemote.transact(TRANSACTION_asyncDrawBitmapToVRActivity, data, reply, 0);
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
            public VROverlayError drawBitmapToVRActivity(int id, Bitmap bmp)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    if (bmp != null) {
                        data.writeInt(1);
                        bmp.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_drawBitmapToVRActivity, data, reply, 0);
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
            public VROverlayError asyncDrawBitmapToDashboard(Bitmap bmp, int serialNumber)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // In the dashboard variant no id comes before the optional bitmap.
                    if (bmp != null) {
                        data.writeInt(1);
                        bmp.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // serialNumber comes after the bitmap, as in asyncDrawBitmapToVRActivity.
                    data.writeInt(serialNumber);
                    mRemote.transact(TRANSACTION_asyncDrawBitmapToDashboard, data, reply, 0);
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
            public VROverlayError drawBitmapToDashboard(Bitmap bmp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (bmp != null) {
                        data.writeInt(1);
                        bmp.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_drawBitmapToDashboard, data, reply, 0);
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
            public VROverlayError setDashboardPose(double[] pose) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // writeDoubleArray sends the length and then the values, or -1 for a null
                    // pose.
                    data.writeDoubleArray(pose);
                    mRemote.transact(TRANSACTION_setDashboardPose, data, reply, 0);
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
            public VROverlayError setBlendOverlayColor(int id, float fRed, float fGreen,
                    float fBlue) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The channels go in red, green, blue order after the id, as the Stub reads
                    // them.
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
                    // createFloatArray returns null when the Stub wrote -1 for a null array.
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
                    // The id goes first and then alpha; the Stub reads the float only after the
                    // id.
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

            @Override
            public float getBlendOverlayAlpha(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getBlendOverlayAlpha, data, reply, 0);
                    reply.readException();
                    // A float reply has no presence flag, so the caller always gets a number.
                    return reply.readFloat();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setOverlayPose(int id, double[] pose) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The pose is sent after the id with its length prefix, and any length goes
                    // through.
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
                    // This has the same wire layout as setOverlayPose; only the transaction code
                    // differs.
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
                    // Same layout again, sent under TRANSACTION_setOverlayFixedPosition.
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

            @Override
            public float[] getOverlayFixedPosition(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_getOverlayFixedPosition, data, reply, 0);
                    reply.readException();
                    // This may be null when the Stub wrote a null array.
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
                    // A plain int follows the marker, carrying getOverlayTransformType's value
                    // unchanged.
                    return reply.readInt();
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
            public VROverlayError showDashboard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; showDashboard, hideDashboard and triggerRecenter
                    // have no arguments.
                    mRemote.transact(TRANSACTION_showDashboard, data, reply, 0);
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

            @Override
            public boolean isOverlayShow(int id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    mRemote.transact(TRANSACTION_isOverlayShow, data, reply, 0);
                    reply.readException();
                    // Nonzero means shown; the Stub only writes 1 or 0.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setSystemOverlayDuration(int milliSeconds)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The duration is sent as one int, with no conversion here.
                    data.writeInt(milliSeconds);
                    mRemote.transact(TRANSACTION_setSystemOverlayDuration, data, reply, 0);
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
            public VROverlayError hideDashboard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hideDashboard, data, reply, 0);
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
            public VROverlayError setOverlayFocus(boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The boolean becomes 1 or 0 on the wire.
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setOverlayFocus, data, reply, 0);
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
            public VROverlayError setShadowAlpha(float alpha) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The float is the only argument; no overlay id is sent.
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
                    // The id and then the size are the two values the Stub reads back.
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
                    // This layout is shared with setOverlaySize and setOverlayHeight: an id, then
                    // one float.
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

            @Override
            public boolean isLowMemory() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No argument is sent, and the answer comes back as a 1-or-0 int.
                    mRemote.transact(TRANSACTION_isLowMemory, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError triggerRecenter() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_triggerRecenter, data, reply, 0);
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
            public void setGazePercentage(int percentage) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(percentage);
                    mRemote.transact(TRANSACTION_setGazePercentage, data, reply, 0);
                    // There is no result to read. The reply is only checked for an exception, but
                    // the caller still waits until the call has finished.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getNextDashboardSerialNumber() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // No argument is sent; the Stub returns getNextDashboardSerialNumber's int
                    // unchanged.
                    mRemote.transact(TRANSACTION_getNextDashboardSerialNumber, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isDashboardShown() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isDashboardShown, data, reply, 0);
                    reply.readException();
                    // The same boolean encoding is used as isNativeDashboardCreated below: 1 or 0,
                    // with nonzero read as true.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isNativeDashboardCreated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isNativeDashboardCreated, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setShowShadow(int id, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // The id goes first and then the flag as 1 or 0, the order in which the Stub's
                    // setShowShadow case reads them.
                    data.writeInt(enable ? 1 : 0);
                    mRemote.transact(TRANSACTION_setShowShadow, data, reply, 0);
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
            public VROverlayError setShowGaze(int id, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(id);
                    // This uses the same layout as setShowShadow, under the gaze transaction code.
                    data.writeInt(enable ? 1 : 0);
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

            @Override
            public int getInteractionMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInteractionMode, data, reply, 0);
                    reply.readException();
                    // The mode is a raw int, and this interface defines no meaning for its values.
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

            @Override
            public Surface[] getOverlaySurface(int overlayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // overlayId is the only argument.
                    data.writeInt(overlayId);
                    mRemote.transact(TRANSACTION_getOverlaySurface, data, reply, 0);
                    reply.readException();
                    // Each Surface is rebuilt with Surface.CREATOR, and a null array written by
                    // the Stub comes back as null.
                    return reply.createTypedArray(Surface.CREATOR);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setOverlaySurfaceSize(int overlayId, int width, int height)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(overlayId);
                    // width and height follow overlayId, in the order the Stub reads them.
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
            public void removeOverlaySurface(int overlayId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(overlayId);
                    mRemote.transact(TRANSACTION_removeOverlaySurface, data, reply, 0);
                    // This is a void call: the reply carries only the marker, which is read to
                    // surface a remote exception.
                    reply.readException();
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
                    // The version is a plain int, and no comparison with any local value is made
                    // here.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFadeOutEnable(int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The int is sent as given; this interface sets no range for it.
                    data.writeInt(value);
                    mRemote.transact(TRANSACTION_setFadeOutEnable, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int getFadeOutDuration() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getFadeOutDuration, data, reply, 0);
                    reply.readException();
                    // Unlike VRPlatform.getFadeOutDuration, this call takes no type argument.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getParameter(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        // params is flattened after a 1, or sent as a lone 0 when it is null.
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_getParameter, data, reply, 0);
                    reply.readException();
                    // A returned Bundle is rebuilt from the reply, so the caller gets a new
                    // object; a flag of 0 gives null.
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public VROverlayError setParameter(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        // This uses the same optional-Bundle encoding as getParameter.
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_setParameter, data, reply, 0);
                    reply.readException();
                    // The result here is an optional VROverlayError, not a Bundle.
                    if (reply.readInt() != 0)
                        return VROverlayError.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Each method below is one transaction. Adding one needs a new TRANSACTION_ code, a Stub case
     * and a Proxy method with matching read and write order.
     */
    public boolean isActivityDestroyed() throws RemoteException;
    public boolean isActivityResumed() throws RemoteException;
    /**
     * This returns a plain int with no presence flag, and regenOverlay answers the same way.
     */
    public int genOverlay(int type) throws RemoteException;
    public int regenOverlay(int id, int type) throws RemoteException;
    /**
     * A null return travels as a single 0 and reaches the caller as null.
     */
    public VROverlayError delOverlay(int id) throws RemoteException;
    public int getNextSerialNumber(int id) throws RemoteException;
    public int getTaskCountInQueueVRActivity() throws RemoteException;
    /**
     * bmp may be null; it is sent behind a presence flag.
     */
    public VROverlayError asyncDrawBitmapToVRActivity(int id, Bitmap bmp, int serialNumber)
            throws RemoteException;
    public VROverlayError drawBitmapToVRActivity(int id, Bitmap bmp) throws RemoteException;
    public VROverlayError asyncDrawBitmapToDashboard(Bitmap bmp, int serialNumber)
            throws RemoteException;
    public VROverlayError drawBitmapToDashboard(Bitmap bmp) throws RemoteException;
    /**
     * pose may be null, in which case it travels as length -1.
     */
    public VROverlayError setDashboardPose(double[] pose) throws RemoteException;
    public VROverlayError setBlendOverlayColor(int id, float fRed, float fGreen, float fBlue)
            throws RemoteException;
    /**
     * This may return null, which crosses the wire as length -1.
     */
    public float[] getBlendOverlayColor(int id) throws RemoteException;
    public VROverlayError setBlendOverlayAlpha(int id, float fAlpha) throws RemoteException;
    public float getBlendOverlayAlpha(int id) throws RemoteException;
    public VROverlayError setOverlayPose(int id, double[] pose) throws RemoteException;
    public VROverlayError setOverlayAbsolutePosition(int id, double[] position)
            throws RemoteException;
    /**
     * position may be null; it is sent with writeDoubleArray like the pose arguments.
     */
    public VROverlayError setOverlayFixedPosition(int id, double[] position) throws RemoteException;
    public float[] getOverlayFixedPosition(int id) throws RemoteException;
    public int getOverlayTransformType(int id) throws RemoteException;
    public VROverlayError showOverlay(int id) throws RemoteException;
    public VROverlayError showDashboard() throws RemoteException;
    public VROverlayError hideOverlay(int id) throws RemoteException;
    public boolean isOverlayShow(int id) throws RemoteException;
    public VROverlayError setSystemOverlayDuration(int milliSeconds) throws RemoteException;
    public VROverlayError hideDashboard() throws RemoteException;
    public VROverlayError setOverlayFocus(boolean enable) throws RemoteException;
    public VROverlayError setShadowAlpha(float alpha) throws RemoteException;
    public VROverlayError setOverlaySize(int id, float size) throws RemoteException;
    public VROverlayError setOverlayWidth(int id, float width) throws RemoteException;
    public VROverlayError setOverlayHeight(int id, float height) throws RemoteException;
    public boolean isLowMemory() throws RemoteException;
    public VROverlayError triggerRecenter() throws RemoteException;
    /**
     * This is one of four void calls here; the caller still blocks until the reply arrives.
     */
    public void setGazePercentage(int percentage) throws RemoteException;
    public int getNextDashboardSerialNumber() throws RemoteException;
    public boolean isDashboardShown() throws RemoteException;
    public boolean isNativeDashboardCreated() throws RemoteException;
    public VROverlayError setShowShadow(int id, boolean enable) throws RemoteException;
    public VROverlayError setShowGaze(int id, boolean enable) throws RemoteException;
    public int getInteractionMode() throws RemoteException;
    public int getGazeTriggerType() throws RemoteException;
    /**
     * The result is an array written with writeTypedArray, and it may be null.
     */
    public Surface[] getOverlaySurface(int overlayId) throws RemoteException;
    public void setOverlaySurfaceSize(int overlayId, int width, int height) throws RemoteException;
    public void removeOverlaySurface(int overlayId) throws RemoteException;
    public int getClientVersion() throws RemoteException;
    public void setFadeOutEnable(int value) throws RemoteException;
    public int getFadeOutDuration() throws RemoteException;
    /**
     * This is the only method whose argument and result are both Bundles, each of them optional.
     */
    public Bundle getParameter(Bundle params) throws RemoteException;
    /**
     * This takes the same optional Bundle as getParameter.
     */
    public VROverlayError setParameter(Bundle params) throws RemoteException;
}
