package com.htc.vr.component;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Hands out an eye tracker per client token, and drops it again on remove. */
public interface IVREyeTrackerManager extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVREyeTrackerManager {
        private static final String DESCRIPTOR = "com.htc.vr.component.IVREyeTrackerManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVREyeTrackerManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVREyeTrackerManager)
                return (IVREyeTrackerManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_get = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_remove = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_get: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IVREyeTracker ret = get(token);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_remove: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    remove(token);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVREyeTrackerManager {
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
            public IVREyeTracker get(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_get, data, reply, 0);
                    reply.readException();
                    return IVREyeTracker.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void remove(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_remove, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public IVREyeTracker get(IBinder token) throws RemoteException;
    public void remove(IBinder token) throws RemoteException;
}
