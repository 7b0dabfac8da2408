/*
 * Defines a binder interface through which a client asks a remote manager for one service binder
 * by interface name, asks for a list of binders for a name, and hands a binder back. Stub runs on
 * the serving side: onTransact checks the interface token, reads the argument, calls the
 * implementation and writes a no-exception marker before the result. Proxy runs on the client side
 * and does the mirror image, writing the token and argument and reading the reply in the same
 * order. A single process-wide default implementation can be installed, and it takes calls that
 * the remote does not handle.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVRServiceManager extends IInterface {
    IBinder acquireService(String interfaceName) throws RemoteException;

    List<IBinder> acquireServices(String interfaceName) throws RemoteException;

    void releaseService(IBinder vrServiceInterface) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRServiceManager {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRServiceManager";
        /**
         * Stub.onTransact and Proxy both use these codes, so changing a value on only one side
         * routes calls to the wrong method; acquireServices is 3 and releaseService is 2.
         */
        static final int TRANSACTION_acquireService = 1;
        static final int TRANSACTION_acquireServices = 3;
        static final int TRANSACTION_releaseService = 2;

        public Stub() {
            // Registering with DESCRIPTOR lets queryLocalInterface in the same process find this
            // object, so asInterface can skip the Proxy.
            attachInterface(this, Stub.DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process whose local interface is an
         * IVRServiceManager is returned as is, so calls are plain Java calls. Anything else is
         * wrapped in a new Proxy on every call.
         */
        public static IVRServiceManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(Stub.DESCRIPTOR);
            if (iInterface == null || !(iInterface instanceof IVRServiceManager)) {
                return new Proxy(binder);
            }
            return (IVRServiceManager) iInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            IBinder service;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(Stub.DESCRIPTOR);
                    return true;
                case TRANSACTION_acquireService:
                    // enforceInterface throws when the token differs from the one Proxy writes
                    // with writeInterfaceToken, so the argument is read only for callers of this
                    // interface.
                    data.enforceInterface(Stub.DESCRIPTOR);
                    service = acquireService(data.readString());
                    // The marker must come before the result because Proxy calls readException
                    // before it reads the binder.
                    reply.writeNoException();
                    reply.writeStrongBinder(service);
                    return true;
                case TRANSACTION_releaseService:
                    data.enforceInterface(Stub.DESCRIPTOR);
                    releaseService(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_acquireServices:
                    data.enforceInterface(Stub.DESCRIPTOR);
                    List<IBinder> _result = acquireServices(data.readString());
                    reply.writeNoException();
                    reply.writeBinderList(_result);
                    return true;
                default:
                    // Codes not listed here go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVRServiceManager {
            /**
             * This field is static, so one default is shared by all Proxy instances in the
             * process. It is set through Stub.setDefaultImpl.
             */
            public static IVRServiceManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            public IBinder acquireService(String interfaceName) throws RemoteException {
                IBinder result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(interfaceName);
                    // transact returns false when the remote does not handle the code. Only in
                    // that case, and only when a default is installed, does the call go to the
                    // default. Otherwise readException rethrows any exception the serving side
                    // wrote, and then the result is read.
                    if (this.mRemote.transact(Stub.TRANSACTION_acquireService, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readStrongBinder();
                    } else {
                        result = Stub.getDefaultImpl().acquireService(interfaceName);
                        // The early return still runs the finally block, so both parcels are
                        // recycled on every path.
                        return result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            public void releaseService(IBinder vrServiceInterface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeStrongBinder(vrServiceInterface);
                    if (this.mRemote.transact(Stub.TRANSACTION_releaseService, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().releaseService(vrServiceInterface);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List<IBinder> acquireServices(String interfaceName) throws RemoteException {
                List<IBinder> _result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(interfaceName);
                    if (this.mRemote.transact(Stub.TRANSACTION_acquireServices, data, reply,
                            0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // createBinderArrayList reads what Stub wrote with writeBinderList, so the
                        // two must stay paired.
                        _result = reply.createBinderArrayList();
                    } else {
                        _result = Stub.getDefaultImpl().acquireServices(interfaceName);
                        return _result;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

        }

        /**
         * The check runs before the null test. Once a default is set, any later call throws, even
         * one passing null. A null argument before any default is set returns false and installs
         * nothing, so a later call can still install one.
         */
        public static boolean setDefaultImpl(IVRServiceManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        public static IVRServiceManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

    }

    /**
     * Each method returns null or does nothing. Because asBinder gives null, this object has no
     * binder to send to another process.
     */
    public static class Default implements IVRServiceManager {
        public IBinder acquireService(String interfaceName) throws RemoteException {
            return null;
        }

        public void releaseService(IBinder vrServiceInterface) throws RemoteException {
        }

        public List<IBinder> acquireServices(String interfaceName) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
