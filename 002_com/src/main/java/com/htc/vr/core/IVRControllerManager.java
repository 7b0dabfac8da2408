/*
 * Carries a register call and an unregister call across Binder, each with an
 * IVRControllerProviderListener; the register call also passes an optional Bundle. The Proxy
 * writes the interface token, the listener's binder and a presence-flagged Bundle into a pooled
 * Parcel and blocks on transact. The Stub checks the token, rebuilds the listener with
 * IVRControllerProviderListener.Stub.asInterface and the Bundle with Bundle.CREATOR, then calls
 * the abstract method. Both processes must share the descriptor string and the transaction codes.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reports controller providers that match the given config to a registered listener.
 */
public interface IVRControllerManager extends IInterface {
    void registerListener(IVRControllerProviderListener listener, Bundle config) throws RemoteException;
    void unregisterListener(IVRControllerProviderListener listener) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRControllerManager {
        /**
         * enforceInterface compares this with the token at the head of each request and throws a
         * SecurityException on a mismatch.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRControllerManager";

        public Stub() {
            // After this call, queryLocalInterface finds this object, so same-process callers get
            // it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRControllerManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRControllerManager)
                return (IVRControllerManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * With FIRST_CALL_TRANSACTION at 1, register is code 1 and unregister is code 2.
         */
        static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // Yields null for a null binder. A remote listener is wrapped in a new Proxy;
                    // a same-process one is returned as is.
                    IVRControllerProviderListener listener = IVRControllerProviderListener.Stub.asInterface(data.readStrongBinder());
                    Bundle config = null;
                    // config is rebuilt only when the Proxy wrote a nonzero flag, so
                    // registerListener may receive null.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    registerListener(listener, config);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // This wrapper differs from the one passed to registerListener when the
                    // listener is remote, so the two must be matched by asBinder().
                    IVRControllerProviderListener listener = IVRControllerProviderListener.Stub.asInterface(data.readStrongBinder());
                    unregisterListener(listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Undeclared codes go to Binder, which handles framework requests and returns
                    // false for anything else.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRControllerManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the remote binder, so the Proxy stands for the same object when it is
                // passed along again.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerListener(IVRControllerProviderListener listener, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder instead of raising an error here.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (config != null) {
                        _data.writeInt(1);
                        // Flag 0, because config is an argument the caller still holds after the
                        // call.
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // The thread blocks until the implementation's onTransact returns and _reply
                    // is filled.
                    mRemote.transact(TRANSACTION_registerListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterListener(IVRControllerProviderListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the listener's binder is sent; the implementation identifies the
                    // listener by that binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
