/*
 * Defines a small Binder service through which a caller learns the supported API version range and
 * fetches the binder for one version. Stub.onTransact maps codes 1, 2 and 3 to getMinApiVersion,
 * getMaxApiVersion and getApi, writing an exception marker before each result. Proxy writes the
 * matching token and argument and reads the reply. A fallback stored once with setDefaultImpl, and
 * shared across the process, takes over a Proxy call only when transact returns false. Default
 * returns null or 0.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVRDeviceService extends IInterface {
    /**
     * Returns a raw IBinder that is not wrapped in any interface. The reply carries it with
     * writeStrongBinder, so a null result reaches the caller as null.
     */
    public IBinder getApi(int version) throws RemoteException;

    public int getMaxApiVersion() throws RemoteException;

    public int getMinApiVersion() throws RemoteException;

    public static abstract class Stub extends Binder implements IVRDeviceService {
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceService";
        /**
         * These codes must match the literals used in onTransact and in Proxy, which write the
         * numbers directly rather than referring to the constants.
         */
        static final int TRANSACTION_getApi = 3;
        static final int TRANSACTION_getMaxApiVersion = 2;
        static final int TRANSACTION_getMinApiVersion = 1;

        public Stub() {
            this.attachInterface(this, "com.htc.vr.sdk.pluginkit.IVRDeviceService");
        }

        public static IVRDeviceService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface interface_ = iBinder.queryLocalInterface("com.htc.vr.sdk.pluginkit.IVRDeviceService");
            if (interface_ != null && interface_ instanceof IVRDeviceService) {
                return (IVRDeviceService)interface_;
            }
            return new Proxy(iBinder);
        }

        public static IVRDeviceService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Same single-assignment rule as the host interface. Once a fallback is stored, any
         * further call throws. A null argument on an empty slot returns false and leaves it empty.
         */
        public static boolean setDefaultImpl(IVRDeviceService impl) {
            if (Proxy.sDefaultImpl == null) {
                if (impl != null) {
                    Proxy.sDefaultImpl = impl;
                    return true;
                }
            } else {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes are tested in turn: 1, then 2, then 3, then the descriptor query, which is the
         * only one that skips enforceInterface. Any other code goes to Binder.onTransact.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                        return true;
                    }
                    data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                    // The version is passed on exactly as read. Nothing here checks it against the
                    // min/max range, so the implementation decides what an out-of-range version
                    // yields, possibly null.
                    IBinder iBinder = this.getApi(data.readInt());
                    reply.writeNoException();
                    reply.writeStrongBinder(iBinder);
                    return true;
                }
                data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                int maxApiVersion = this.getMaxApiVersion();
                reply.writeNoException();
                reply.writeInt(maxApiVersion);
                return true;
            }
            data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceService");
            int minApiVersion = this.getMinApiVersion();
            reply.writeNoException();
            reply.writeInt(minApiVersion);
            return true;
        }

        private static class Proxy implements IVRDeviceService {
            public static IVRDeviceService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IBinder getApi(int version) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    IBinder iBinder;
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                    parcel.writeInt(version);
                    // The reply is read when transact succeeds and also when it fails with no
                    // fallback set. The fallback is used only when transact returns false and a
                    // fallback is present.
                    if (this.mRemote.transact(3, parcel, parcel2, 0) || Stub.getDefaultImpl() == null) {
                        parcel2.readException();
                        iBinder = parcel2.readStrongBinder();
                    } else {
                        iBinder = Stub.getDefaultImpl().getApi(version);
                    }
                    return iBinder;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.htc.vr.sdk.pluginkit.IVRDeviceService";
            }

            public int getMaxApiVersion() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    int maxApiVersion;
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                    // Code 2 must match the getMaxApiVersion case in onTransact; swapping it with
                    // 1 would silently exchange the minimum and maximum.
                    if (this.mRemote.transact(2, parcel, parcel2, 0) || Stub.getDefaultImpl() == null) {
                        parcel2.readException();
                        maxApiVersion = parcel2.readInt();
                    } else {
                        maxApiVersion = Stub.getDefaultImpl().getMaxApiVersion();
                    }
                    return maxApiVersion;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            public int getMinApiVersion() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    int minApiVersion;
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceService");
                    // As above, but with code 1 for the minimum version.
                    if (this.mRemote.transact(1, parcel, parcel2, 0) || Stub.getDefaultImpl() == null) {
                        parcel2.readException();
                        minApiVersion = parcel2.readInt();
                    } else {
                        minApiVersion = Stub.getDefaultImpl().getMinApiVersion();
                    }
                    return minApiVersion;
                } finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }
        }
    }

    /**
     * Reports 0 for both version bounds and null for every API binder. It can be stored with
     * setDefaultImpl as the fallback.
     */
    public static class Default implements IVRDeviceService {
        public IBinder asBinder() {
            return null;
        }

        public IBinder getApi(int version) throws RemoteException {
            return null;
        }

        public int getMaxApiVersion() throws RemoteException {
            return 0;
        }

        public int getMinApiVersion() throws RemoteException {
            return 0;
        }
    }

}
