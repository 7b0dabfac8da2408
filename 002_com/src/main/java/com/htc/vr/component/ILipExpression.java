/*
 * Carries six token-keyed calls between processes: getInfo with an optional Bundle,
 * getSharedMemory, start, stop, and registration and removal of an IDeviceListener callback.
 * Stub.asInterface gives callers either the local Stub or a Proxy. The Proxy writes the
 * descriptor, the token and then each argument, and Stub.onTransact reads them back in that order
 * before calling the subclass's implementation. Results come back behind a success header, with
 * each Bundle preceded by a presence int. Listeners travel as strong binders, so the service
 * receives an object it can call back into the registering process.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The lip expression tracker handed to ILipExpressionListener. Each call carries the client's
 * token.
 */
public interface ILipExpression extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements ILipExpression {
        /**
         * Must equal the token the Proxy writes; enforceInterface compares the two on every call.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.ILipExpression";

        public Stub() {
            // Without this attach, queryLocalInterface would not find this object and even
            // same-process callers would be given a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static ILipExpression asInterface(IBinder obj) {
            // A null binder gives null rather than a Proxy, so callers must check the result
            // before use.
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ILipExpression)
                return (ILipExpression)iface;

            // A new Proxy is created on each call for a remote binder; it holds only the binder,
            // so several Proxies for one binder all reach the same service.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_getInfo = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes run from 1 to 6: getInfo 1, getSharedMemory 2, start 3, stop 4,
         * registerDeviceListener 5, unregisterDeviceListener 6.
         */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerDeviceListener = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterDeviceListener =
                (IBinder.FIRST_CALL_TRANSACTION + 5);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Returns the descriptor without reading any data, so a caller can check which
                // interface the binder serves.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle bundle = null;
                    // The request Bundle is optional: a flag of 0 passes null to getInfo, and any
                    // non-zero flag means a Bundle follows.
                    if (data.readInt() != 0)
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = getInfo(token, bundle);
                    // The success header comes before the result because the Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // The return-value flag marks the Bundle as a reply being written out.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    // Unlike getInfo, this request carries only the token, so nothing else is read
                    // before the call.
                    Bundle ret = getSharedMemory(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    boolean ret = start(token);
                    reply.writeNoException();
                    // Written as 1 or 0; the Proxy reads any non-zero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    stop(token);
                    // Even a void call writes the success header, so the caller's readException
                    // has a status to check.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_registerDeviceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    // The second binder in the request is the listener;
                    // IDeviceListener.Stub.asInterface turns it into the object handed to the
                    // implementation.
                    IDeviceListener listener =
                            IDeviceListener.Stub.asInterface(data.readStrongBinder());
                    registerDeviceListener(token, listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterDeviceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IDeviceListener listener =
                            IDeviceListener.Stub.asInterface(data.readStrongBinder());
                    // The listener is read the same way as in registration, so the implementation
                    // receives the binder that the caller sent.
                    unregisterDeviceListener(token, listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes outside 1 to 6, other than the interface query, go to Binder, which
                    // returns false for codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements ILipExpression {
            /**
             * The binder of the remote Stub; every method sends through it, and asBinder returns
             * it so the Proxy can be passed on.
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
            public Bundle getInfo(IBinder token, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Must be written first, because the Stub's enforceInterface reads it before
                    // any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // Writes 1 and then the Bundle, or only 0 for null, matching the flag the Stub
                    // checks.
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // Flags of 0 make this a two-way call that waits for the service's reply.
                    mRemote.transact(TRANSACTION_getInfo, data, reply, 0);
                    // Throws here if the service reported an exception, so the result is never
                    // read from a failed reply.
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    // Recycled in finally so the pooled parcels are returned even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    reply.readException();
                    // Reads the presence int the Stub wrote; 0 means the service returned null.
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
            public boolean start(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, matching the 1 or 0 the Stub writes.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    // The call still waits and checks for an exception even though nothing is
                    // returned.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void registerDeviceListener(IBinder token, IDeviceListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // A null listener is sent as a null binder rather than failing on the client
                    // side.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerDeviceListener, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterDeviceListener(IBinder token, IDeviceListener listener)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // Written in the same position as in registration; the Stub reads the token
                    // first, then this binder.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterDeviceListener, data, reply, 0);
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
     * The Bundle may be null in either direction; a presence int carries that across the boundary.
     */
    public Bundle getInfo(IBinder token, Bundle bundle) throws RemoteException;
    public Bundle getSharedMemory(IBinder token) throws RemoteException;
    public boolean start(IBinder token) throws RemoteException;
    public void stop(IBinder token) throws RemoteException;
    public void registerDeviceListener(IBinder token, IDeviceListener listener)
            throws RemoteException;
    public void unregisterDeviceListener(IBinder token, IDeviceListener listener)
            throws RemoteException;
}
