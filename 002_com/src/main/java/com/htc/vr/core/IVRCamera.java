/*
 * Carries the camera service's calls between processes. Stub.asInterface gives a caller either the
 * in-process object or a Proxy, and each Proxy method packs its arguments into a Parcel under a
 * fixed transaction code and waits on transact. On the serving side, Stub.onTransact matches the
 * code, checks the interface token, unpacks the arguments in the same order, calls the concrete
 * implementation and writes the result. Bundles and Surfaces travel as a presence int followed by
 * the object, binder results as strong binders that may be null, and the intrinsics as a float
 * array. The only state is the remote binder each Proxy keeps.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Camera service. Frames reach a client through a surface it registers with its token, or through
 * a {@link ISurfaceSplitter}; the camera's state is followed through a state link.
 */
public interface IVRCamera extends IInterface {
    /**
     * Sends nothing but the interface token. The returned binder is wrapped by
     * ISurfaceSplitter.Stub.asInterface on the proxy side.
     */
    ISurfaceSplitter getSurfaceSplitter() throws RemoteException;
    Bundle getVRCameraInfo(IBinder token) throws RemoteException;
    Bundle getVRCameraInfo2(IBinder token) throws RemoteException;
    /**
     * The surface may be null: the proxy then sends a 0 flag instead of surface data, and the stub
     * passes null on to the implementation.
     */
    void registerImageUpdateSurface(IBinder token, Surface surface) throws RemoteException;
    void unregisterImageUpdateSurface(IBinder token) throws RemoteException;
    Bundle getRawCameraInfo(IBinder token) throws RemoteException;
    /**
     * Takes only an int id and no client token, unlike registerRawCameraImage and
     * unregisterRawCameraImage, which send an id after the token.
     */
    ISurfaceSplitter getRawCameraSurfaceSplitter(int id) throws RemoteException;
    void registerRawCameraImage(IBinder token, int id, Surface surface) throws RemoteException;
    void unregisterRawCameraImage(IBinder token, int id) throws RemoteException;
    IStateLink getCameraStatus(IBinder token) throws RemoteException;
    /**
     * The result may be null, since a null array crosses the parcel as length -1 and comes back as
     * null.
     */
    float[] getStereoCameraIntrinsic(IBinder token) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCamera {
        /**
         * Written at the head of every request and checked by enforceInterface, and also returned
         * for the descriptor query. Both ends must use the identical string, or every call is
         * rejected.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCamera";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface returns it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCamera asInterface(IBinder obj) {
            if (obj == null) return null;
            // Within the service's own process this yields the Stub itself, so calls run directly
            // with no parceling. For a binder from another process it yields null.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCamera)
                return (IVRCamera)iface;

            // A new Proxy is built on every call; two calls with the same binder give two distinct
            // Proxy objects over one remote object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_getSurfaceSplitter = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getVRCameraInfo = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getVRCameraInfo2 = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerImageUpdateSurface = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterImageUpdateSurface = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getRawCameraInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getRawCameraSurfaceSplitter = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_registerRawCameraImage = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_unregisterRawCameraImage = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getCameraStatus = (IBinder.FIRST_CALL_TRANSACTION + 9);
        /**
         * Since FIRST_CALL_TRANSACTION is 1, the codes run from 1 for getSurfaceSplitter to 11
         * here. Proxy and onTransact both use these constants, so both ends agree only if they are
         * built from the same list.
         */
        static final int TRANSACTION_getStereoCameraIntrinsic = (IBinder.FIRST_CALL_TRANSACTION + 10);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each known case returns true to report the call as handled; any other code falls
            // through to the default branch.
            switch (code) {
                // Answers a remote caller's descriptor query. No interface token is read for this
                // code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSurfaceSplitter: {
                    // Throws SecurityException when the request does not begin with DESCRIPTOR,
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    ISurfaceSplitter ret = getSurfaceSplitter();
                    // The no-exception header must come before the result, because the proxy calls
                    // readException before reading anything else. If the implementation throws,
                    // this line is not reached.
                    reply.writeNoException();
                    // A null splitter goes out as a null binder rather than failing on asBinder.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getVRCameraInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getVRCameraInfo(token);
                    reply.writeNoException();
                    // Presence flag: either 1 followed by the Bundle, or 0 alone. For example, a
                    // null result leaves the reply as the no-exception header followed by 0, and
                    // the proxy returns null.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                // Same wire shape as getVRCameraInfo. Only the transaction code, 3 here against 2,
                // tells the two calls apart.
                case TRANSACTION_getVRCameraInfo2: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getVRCameraInfo2(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_registerImageUpdateSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    // Stays null when the proxy sent the 0 flag, so the implementation can be
                    // handed a null surface.
                    Surface surface = null;
                    // The flag is read before the Surface, matching the proxy's write order.
                    // Skipping it would make Surface.CREATOR parse the flag as surface data.
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    registerImageUpdateSurface(token, surface);
                    // Void calls still write the no-exception header, so the waiting proxy's
                    // readException has something to read.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterImageUpdateSurface: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    unregisterImageUpdateSurface(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRawCameraInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getRawCameraInfo(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getRawCameraSurfaceSplitter: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only an int follows the interface token for this code; no client token is
                    // read.
                    int id = data.readInt();
                    ISurfaceSplitter ret = getRawCameraSurfaceSplitter(id);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_registerRawCameraImage: {
                    data.enforceInterface(DESCRIPTOR);
                    // The read order must match Proxy.registerRawCameraImage: token, id, flag,
                    // surface. Reordering on one side only would misread every later field.
                    IBinder token = data.readStrongBinder();
                    int id = data.readInt();
                    Surface surface = null;
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    registerRawCameraImage(token, id, surface);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterRawCameraImage: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    // The id is read after the token, the same order the proxy writes them in.
                    int id = data.readInt();
                    unregisterRawCameraImage(token, id);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getCameraStatus: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IStateLink ret = getCameraStatus(token);
                    reply.writeNoException();
                    // A null status link goes out as a null binder, which the proxy turns back
                    // into null.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getStereoCameraIntrinsic: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    float[] ret = getStereoCameraIntrinsic(token);
                    reply.writeNoException();
                    // Writes the length and then the values, or -1 for null. For example, four
                    // floats become 4 followed by the four values.
                    reply.writeFloatArray(ret);
                    return true;
                }
                default:
                    // Codes outside this list go to Binder.onTransact, which handles the
                    // framework's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRCamera {
            /**
             * Every call goes through this binder's transact, and asBinder hands it back
             * unchanged.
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
             * Answers locally from DESCRIPTOR without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ISurfaceSplitter getSurfaceSplitter() throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it in finally, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call: the thread waits until the service's
                    // onTransact has filled _reply. If the service process has died, this throws a
                    // RemoteException instead.
                    mRemote.transact(TRANSACTION_getSurfaceSplitter, _data, _reply, 0);
                    // Rethrows an exception the service reported in the reply header. The result
                    // is read only after this returns.
                    _reply.readException();
                    return ISurfaceSplitter.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getVRCameraInfo(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getVRCameraInfo, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by onTransact; 0 means the service returned
                    // null, and no Bundle follows.
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getVRCameraInfo2(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getVRCameraInfo2, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerImageUpdateSurface(IBinder token, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    // Mirrors the stub's read: 1 followed by the surface, or 0 alone for null.
                    if (surface != null) {
                        _data.writeInt(1);
                        // Flags 0 here are the plain write used for arguments, not the
                        // return-value flag used in replies.
                        surface.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_registerImageUpdateSurface, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterImageUpdateSurface(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_unregisterImageUpdateSurface, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getRawCameraInfo(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getRawCameraInfo, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ISurfaceSplitter getRawCameraSurfaceSplitter(int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The id is the only argument; the stub reads it straight after the interface
                    // token.
                    _data.writeInt(id);
                    mRemote.transact(TRANSACTION_getRawCameraSurfaceSplitter, _data, _reply, 0);
                    _reply.readException();
                    return ISurfaceSplitter.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerRawCameraImage(IBinder token, int id, Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Token, then id, then the surface flag and surface: the same order onTransact
                    // reads them in.
                    _data.writeStrongBinder(token);
                    _data.writeInt(id);
                    if (surface != null) {
                        _data.writeInt(1);
                        surface.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_registerRawCameraImage, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterRawCameraImage(IBinder token, int id) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    _data.writeInt(id);
                    mRemote.transact(TRANSACTION_unregisterRawCameraImage, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IStateLink getCameraStatus(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getCameraStatus, _data, _reply, 0);
                    _reply.readException();
                    // A null binder in the reply becomes a null IStateLink through asInterface.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public float[] getStereoCameraIntrinsic(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getStereoCameraIntrinsic, _data, _reply, 0);
                    _reply.readException();
                    // Reads back the length-prefixed array, returning null when the service sent
                    // length -1.
                    return _reply.createFloatArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
