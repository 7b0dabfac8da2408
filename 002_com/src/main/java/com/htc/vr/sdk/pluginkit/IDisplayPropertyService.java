/*
 * Declares a Binder interface with three calls, the minimum and maximum API version and a lookup
 * that returns a binder for a version, together with both ends of the IPC. On the service side, a
 * subclass of Stub implements the three methods, and onTransact decodes each incoming transaction
 * code, calls the matching method and writes the result into the reply. On the client side,
 * asInterface returns the local object when the binder belongs to this process and otherwise wraps
 * it in Proxy, which writes the interface token and arguments, calls transact and reads the
 * result. A process-wide default implementation, settable once, answers a call when transact
 * returns false.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDisplayPropertyService extends IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements IDisplayPropertyService {
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IDisplayPropertyService";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object, so
            // asInterface can return it directly in-process instead of building a Proxy.
            this.attachInterface((IInterface) this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.htc.vr.sdk.pluginkit.IDisplayPropertyService interface, generating a
         * proxy if needed.
         */
        public static IDisplayPropertyService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // A non-null result means the service is in this process, so calls skip parceling;
            // otherwise the binder is remote and gets wrapped in a Proxy.
            IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDisplayPropertyService))) {
                return ((IDisplayPropertyService) iin);
            }
            return new IDisplayPropertyService.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                // Answers the built-in descriptor query with this interface's name so a caller can
                // check which interface the binder serves.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getMinApiVersion: {
                    // Throws if the token the Proxy wrote with writeInterfaceToken does not match
                    // this descriptor, so a parcel meant for another interface is rejected.
                    data.enforceInterface(descriptor);
                    int minApiVersion = this.getMinApiVersion();
                    // The no-exception marker must come before the result, because the Proxy calls
                    // readException before readInt; changing either order breaks the reply.
                    reply.writeNoException();
                    reply.writeInt(minApiVersion);
                    return true;
                }
                case TRANSACTION_getMaxApiVersion: {
                    data.enforceInterface(descriptor);
                    int maxApiVersion = this.getMaxApiVersion();
                    reply.writeNoException();
                    reply.writeInt(maxApiVersion);
                    return true;
                }
                case TRANSACTION_getApi: {
                    data.enforceInterface(descriptor);
                    // Arguments are read in the same order the Proxy wrote them; here only the
                    // version int.
                    int _arg0 = data.readInt();
                    IBinder _result = this.getApi(_arg0);
                    reply.writeNoException();
                    reply.writeStrongBinder(_result);
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDisplayPropertyService {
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
                    // transact returns false when the remote side did not handle the code; only
                    // then, and only if a default implementation is set, that implementation
                    // answers instead of the reply being read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMinApiVersion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMinApiVersion();
                    }
                    // Rethrows any exception the service wrote into the reply, before the int is
                    // read.
                    _reply.readException();
                    return _reply.readInt();
                } finally {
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
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getMaxApiVersion, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getMaxApiVersion();
                    }
                    _reply.readException();
                    return _reply.readInt();
                } finally {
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
                    _data.writeInt(version);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getApi, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getApi(version);
                    }
                    _reply.readException();
                    return _reply.readStrongBinder();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            /**
             * Static, so one default implementation is shared by every Proxy of this interface in
             * the process.
             */
            public static IDisplayPropertyService sDefaultImpl;
        }

        /**
         * Can be set only once: a second call after a non-null implementation was stored throws,
         * even when its argument is null; passing null first stores nothing and returns false.
         */
        public static boolean setDefaultImpl(IDisplayPropertyService impl) {
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDisplayPropertyService getDefaultImpl() {
            return IDisplayPropertyService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION; the Stub and Proxy on both sides of the IPC
         * must use the same numbers, so reordering these breaks calls between builds that differ.
         */
        static final int TRANSACTION_getMinApiVersion = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getMaxApiVersion = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getApi = (FIRST_CALL_TRANSACTION + 2);
    }


    int getMinApiVersion() throws RemoteException;


    int getMaxApiVersion() throws RemoteException;


    IBinder getApi(int version) throws RemoteException;

    /**
     * Returns 0 for both versions and null for any API binder; it has no binder of its own, so
     * asBinder is null too.
     */
    public static class Default implements IDisplayPropertyService {
        @Override
        public int getMinApiVersion() throws RemoteException {
            return 0;
        }

        @Override
        public int getMaxApiVersion() throws RemoteException {
            return 0;
        }

        @Override
        public IBinder getApi(int version) throws RemoteException {
            return null;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
