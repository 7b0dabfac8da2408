/*
 * Declares a Binder interface with six calls, each taking a caller-supplied IBinder token: getInfo
 * exchanges Bundles, getSharedMemory returns a Bundle, start and stop take only the token, and two
 * calls add or remove an IDeviceListener. The serving side extends Stub, whose onTransact checks
 * the interface token, reads the arguments in the order Proxy wrote them, calls the abstract
 * method and writes the result. Clients get a Proxy from asInterface when the binder is remote. A
 * process-wide default implementation, set once, takes calls that the remote reports as unhandled.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IEyeExpression extends IInterface {

    /**
     * Base class for the serving side; each incoming call arrives through onTransact, with its
     * token read back as an IBinder from the request parcel.
     */
    public static abstract class Stub extends Binder implements IEyeExpression{
        private static final String DESCRIPTOR = "com.htc.vr.component.IEyeExpression";

        /**
         * Codes shared by both sides; the call chosen depends on these numbers, not on the order
         * in which the methods are declared below, which differs.
         */
        static final int TRANSACTION_getInfo = 1;
        static final int TRANSACTION_getSharedMemory = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_stop = 4;
        static final int TRANSACTION_registerDeviceListener = 5;
        static final int TRANSACTION_unregisterDeviceListener = 6;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface in the same process
            // returns it instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null; a local object is returned as itself, and any other binder is
         * wrapped in a new Proxy.
         */
        public static IEyeExpression asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IEyeExpression)
                return (IEyeExpression) iInterface;
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            boolean started;
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                // Descriptor query from the framework; it is answered without enforceInterface
                // because the caller sends no token for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getInfo:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the token binder is read before
                    // the presence flag and the optional Bundle, matching the write order in
                    // Proxy.getInfo; a flag of 0 passes null.
                    Bundle info = getInfo(data.readStrongBinder(),
                            data.readInt() != 0
                                    ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    // The return value uses the same 1/0 presence flag before the Bundle and is
                    // written with PARCELABLE_WRITE_RETURN_VALUE because it is a reply.
                    if (info != null) {
                        reply.writeInt(1);
                        info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getSharedMemory:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleSharedMemory = getSharedMemory(data.readStrongBinder());
                    reply.writeNoException();
                    if (bundleSharedMemory != null) {
                        reply.writeInt(1);
                        bundleSharedMemory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    started = start(data.readStrongBinder());
                    reply.writeNoException();
                    // true is sent as 1 and false as 0; the Proxy accepts any non-zero int as
                    // true.
                    reply.writeInt(started ? 1 : 0);
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop(data.readStrongBinder());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_registerDeviceListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the token first and then the listener binder, which is converted back
                    // into an IDeviceListener so the implementation can call it.
                    registerDeviceListener(data.readStrongBinder(), IDeviceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterDeviceListener:
                    data.enforceInterface(DESCRIPTOR);
                    // Same two-binder layout as registration, read in the order
                    // Proxy.unregisterDeviceListener writes them.
                    unregisterDeviceListener(data.readStrongBinder(), IDeviceListener.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
            }
        }

        /**
         * Sets the fallback shared by all Proxy instances; throws IllegalStateException if one is
         * already set, and for null returns false without storing anything.
         */
        public static boolean setDefaultImpl(IEyeExpression impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IEyeExpression getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IEyeExpression {
            /**
             * Static fallback, read through Stub.getDefaultImpl() when a transact call returns
             * false.
             */
            public static IEyeExpression sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            /**
             * Returns the remote binder, not this Proxy, so passing the interface on hands over
             * the service's binder.
             */
            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IEyeExpression.Stub.DESCRIPTOR;
            }

            @Override // com.htc.vr.component.IEyeExpression
            public Bundle getInfo(IBinder token, Bundle bundle) throws RemoteException {
                Bundle result;
                // Pooled parcels, recycled in the finally block whether the call returns,
                // delegates or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    // The token goes first, then a 1/0 flag and the Bundle if present; onTransact
                    // reads them back in exactly this order.
                    data.writeStrongBinder(token);
                    if (bundle != null) {
                        data.writeInt(1);
                        // Flags are 0 because the Bundle is an argument, not a return value.
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Decodes the reply when transact succeeds or no fallback is registered;
                    // otherwise the same arguments are passed to the default implementation.
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_getInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Throws here any exception the service recorded for the call, so no
                        // Bundle is read after a remote failure.
                        reply.readException();
                        // A 0 flag means the service returned null.
                        if (reply.readInt() != 0) {
                            result = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getInfo(token, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IEyeExpression
            public Bundle getSharedMemory(IBinder token) throws RemoteException {
                Bundle bundle;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_getSharedMemory, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            bundle = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            bundle = null;
                        }
                        return bundle;
                    }
                    return Stub.getDefaultImpl().getSharedMemory(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IEyeExpression
            public boolean start(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Starts as false, so a zero int in the reply leaves the result false; only a
                // non-zero value sets it true.
                boolean result = false;
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_start, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().start(token);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IEyeExpression
            public void stop(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_stop, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // stop returns nothing, but the reply is still read so that an exception
                        // raised by the service is rethrown to the caller.
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop(token);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IEyeExpression
            public void registerDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // A null listener is sent as a null binder; otherwise its binder is written so
                    // that the service can reach it.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_registerDeviceListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().registerDeviceListener(token, listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IEyeExpression
            public void unregisterDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IEyeExpression.Stub.DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The listener is sent by its binder, the same way as in registration.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (this.mRemote.transact(IEyeExpression.Stub.TRANSACTION_unregisterDeviceListener, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().unregisterDeviceListener(token, listener);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Declaration order here does not affect the wire format; the TRANSACTION_ constants in Stub
     * fix each method's code.
     */
    Bundle getInfo(IBinder token, Bundle bundle) throws RemoteException;

    void registerDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException;

    Bundle getSharedMemory(IBinder token) throws RemoteException;

    boolean start(IBinder token) throws RemoteException;

    void stop(IBinder token) throws RemoteException;

    void unregisterDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException;

    /**
     * Implementation that does nothing: the getters return null, start returns false, stop and the
     * listener calls are empty, and asBinder is null.
     */
    public static class Default implements IEyeExpression {
        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }

        @Override // com.htc.vr.component.IEyeExpression
        public Bundle getInfo(IBinder token, Bundle bundle) throws RemoteException {
            return null;
        }

        @Override // com.htc.vr.component.IEyeExpression
        public void registerDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException {
        }

        @Override // com.htc.vr.component.IEyeExpression
        public Bundle getSharedMemory(IBinder token) throws RemoteException {
            return null;
        }

        @Override // com.htc.vr.component.IEyeExpression
        public boolean start(IBinder token) throws RemoteException {
            return false;
        }

        @Override // com.htc.vr.component.IEyeExpression
        public void stop(IBinder token) throws RemoteException {
        }
        @Override // com.htc.vr.component.IEyeExpression
        public void unregisterDeviceListener(IBinder token, IDeviceListener listener) throws RemoteException {
        }
    }
}
