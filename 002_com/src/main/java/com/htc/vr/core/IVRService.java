/*
 * Defines the entry interface of the runtime service, with its Stub and Proxy. A client asks
 * getMinApiVersion and getMaxApiVersion for the range of versions served, picks a version, and
 * calls getApi to receive that version's binder, which it then wraps with the matching interface's
 * asInterface. getApi returns a plain IBinder with no interface check on either end, so the caller
 * decides which interface to treat it as. Nothing in this file checks that the requested version
 * lies in the range; that is left to the implementation.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Entry of the runtime service: the range of API versions it serves, and the binder of one version
 * ({@link IVRService_api1} for version 1).
 */
public interface IVRService extends IInterface {
    /**
     * Lowest version served; returned as a plain int with no flag.
     */
    int getMinApiVersion() throws RemoteException;
    /**
     * Highest version served, read the same way as the minimum.
     */
    int getMaxApiVersion() throws RemoteException;
    /**
     * May return null: the Stub writes a null binder and the Proxy reads back null.
     */
    IBinder getApi(int version) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRService {
        /**
         * Must match on both ends; it is the token checked by enforceInterface and the key for
         * local lookup.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRService";

        public Stub() {
            // Lets asInterface return this object directly to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRService)
                return (IVRService)iface;

            // Each call wraps the binder in a new Proxy object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_getMinApiVersion = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getMaxApiVersion = (IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * Codes are 1 for getMinApiVersion, 2 for getMaxApiVersion and 3 for getApi; the Proxy
         * sends the same numbers.
         */
        static final int TRANSACTION_getApi = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getMinApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the reply is the header then the int.
                    int ret = getMinApiVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getMaxApiVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = getMaxApiVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getApi: {
                    data.enforceInterface(DESCRIPTOR);
                    // The version is the only argument, read right after the token as the Proxy
                    // wrote it.
                    int version = data.readInt();
                    IBinder ret = getApi(version);
                    reply.writeNoException();
                    // The binder is written as it is, unlike the other interfaces here, which
                    // write obj.asBinder() of a typed result.
                    reply.writeStrongBinder(ret);
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's handler, which returns false for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRService {
            /**
             * Binder of the service; all three calls transact on it.
             */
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
            public int getMinApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is sent; the result comes back as one int after the header.
                    mRemote.transact(TRANSACTION_getMinApiVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getMaxApiVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as getMinApiVersion; only the code differs.
                    mRemote.transact(TRANSACTION_getMaxApiVersion, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getApi(int version) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Written after the token, matching the Stub's read order.
                    _data.writeInt(version);
                    mRemote.transact(TRANSACTION_getApi, _data, _reply, 0);
                    _reply.readException();
                    // The raw binder is returned without asInterface, so the caller must wrap it
                    // with the interface matching the version asked for.
                    return _reply.readStrongBinder();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
