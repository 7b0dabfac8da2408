/*
 * Carries the runtime's entry calls between processes. Each of the five calls sends only the
 * interface token and gets one manager binder back. A Proxy sends the request under codes 1 to 5
 * and wraps the returned binder with that manager's Stub.asInterface. The Stub's onTransact calls
 * the implementation and writes the manager's binder, or a null binder when it returned null.
 * Nothing here caches a manager, so each getter call makes a fresh blocking transaction and a
 * fresh wrapper.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry of the runtime's client service: hands out the service manager and the managers that are
 * not looked up through it. Each may be null.
 */
public interface IVRClient extends IInterface {
    /**
     * The binder in the reply is passed to IVRServiceManager.Stub.asInterface, and the proxy
     * returns whatever that call returns.
     */
    IVRServiceManager getServiceManager() throws RemoteException;
    /**
     * The same shape of call as getServiceManager, with the reply wrapped by
     * IVRCameraManager.Stub.asInterface.
     */
    IVRCameraManager getCameraManager() throws RemoteException;
    IVRHmdManager getHmdManager() throws RemoteException;
    ILipExpressionManager getLipExpressionManager() throws RemoteException;
    IEyeExpressionManager getEyeExpressionManager() throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRClient {
        /**
         * Must be identical on both ends, or enforceInterface rejects every getter call.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRClient asInterface(IBinder obj) {
            if (obj == null) return null;
            // Within the service's own process this yields the Stub itself, so the getters run
            // directly with no parceling.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRClient)
                return (IVRClient)iface;

            // A new Proxy is built on every call; it only holds the binder.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_getServiceManager = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getCameraManager = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getHmdManager = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getLipExpressionManager = (IBinder.FIRST_CALL_TRANSACTION + 3);
        /**
         * Codes 1 to 5, since FIRST_CALL_TRANSACTION is 1, with getEyeExpressionManager last at 5.
         * A new getter needs the next code, 6, on both ends.
         */
        static final int TRANSACTION_getEyeExpressionManager = (IBinder.FIRST_CALL_TRANSACTION + 4);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each known case takes no arguments after the interface check and writes exactly one
            // binder after the no-exception header.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getServiceManager: {
                    // Throws SecurityException when the request does not begin with DESCRIPTOR,
                    // before the implementation is called.
                    data.enforceInterface(DESCRIPTOR);
                    IVRServiceManager ret = getServiceManager();
                    // The header must come first, because the proxy calls readException before
                    // readStrongBinder.
                    reply.writeNoException();
                    // A null manager goes out as a null binder rather than failing on asBinder.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getCameraManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRCameraManager ret = getCameraManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getHmdManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRHmdManager ret = getHmdManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getLipExpressionManager: {
                    data.enforceInterface(DESCRIPTOR);
                    ILipExpressionManager ret = getLipExpressionManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getEyeExpressionManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IEyeExpressionManager ret = getEyeExpressionManager();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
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
        private static class Proxy implements IVRClient {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IVRServiceManager getServiceManager() throws RemoteException {
                // Both parcels come from the Parcel pool and go back to it in finally, even when
                // transact throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a blocking call. If the runtime's process has died, it
                    // throws a RemoteException instead of returning.
                    mRemote.transact(TRANSACTION_getServiceManager, _data, _reply, 0);
                    // Rethrows an exception the service reported. Only then is the single binder
                    // read from the reply.
                    _reply.readException();
                    return IVRServiceManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRCameraManager getCameraManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getCameraManager, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds one binder and nothing else, which is wrapped by
                    // IVRCameraManager.Stub.asInterface.
                    return IVRCameraManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRHmdManager getHmdManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getHmdManager, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped by IVRHmdManager.Stub.asInterface.
                    return IVRHmdManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ILipExpressionManager getLipExpressionManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLipExpressionManager, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped by ILipExpressionManager.Stub.asInterface.
                    return ILipExpressionManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IEyeExpressionManager getEyeExpressionManager() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getEyeExpressionManager, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped by IEyeExpressionManager.Stub.asInterface.
                    return IEyeExpressionManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
