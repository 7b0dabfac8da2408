/*
 * Defines a callback interface with three notifications, provider available, provider unavailable
 * and onNull, which carries no argument, plus the Stub and Proxy that carry them across processes.
 * A listener subclasses Stub and hands out its binder; the sending side wraps that binder with
 * asInterface and calls the Proxy methods, which transact synchronously and block until the
 * listener has run the matching method. The provider argument travels as a binder and is rebuilt
 * on the listener's side with INotifyDeviceProvider.Stub.asInterface, so the listener gets the
 * original object in the same process and a proxy to it otherwise.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.htc.vr.component.INotifyDeviceProvider;

/**
 * Told by {@link INotifyDeviceManager} when a provider comes and goes, or that there is none.
 */
public interface IVRNotifyDeviceProviderListener extends IInterface {
    /**
     * provider may be null: the Proxy writes a null binder and the Stub passes null on.
     */
    void onAvailable(INotifyDeviceProvider provider) throws RemoteException;
    void onUnavailable(INotifyDeviceProvider provider) throws RemoteException;
    /**
     * Carries nothing but the interface token, so the listener learns only that the call happened.
     */
    void onNull() throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRNotifyDeviceProviderListener {
        /**
         * Must match on both ends; it is the token checked by enforceInterface and the key for
         * local lookup.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRNotifyDeviceProviderListener";

        public Stub() {
            // Lets asInterface return this object directly to senders in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRNotifyDeviceProviderListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRNotifyDeviceProviderListener)
                return (IVRNotifyDeviceProviderListener)iface;

            // Each call wraps the binder in a new Proxy object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_onAvailable = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_onUnavailable = (IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * Codes are 1 for onAvailable, 2 for onUnavailable and 3 for onNull; the Proxy sends the
         * same numbers.
         */
        static final int TRANSACTION_onNull = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the provider from its binder: the original object in the same
                    // process, a proxy otherwise, and null for null.
                    INotifyDeviceProvider provider = INotifyDeviceProvider.Stub.asInterface(data.readStrongBinder());
                    onAvailable(provider);
                    // No value is returned; the reply only tells the sender no exception occurred.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Same decoding as onAvailable; only the called method differs.
                    INotifyDeviceProvider provider = INotifyDeviceProvider.Stub.asInterface(data.readStrongBinder());
                    onUnavailable(provider);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onNull: {
                    data.enforceInterface(DESCRIPTOR);
                    // Nothing follows the token, so no further read is made.
                    onNull();
                    reply.writeNoException();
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
        private static class Proxy implements IVRNotifyDeviceProviderListener {
            /**
             * Binder of the listener; all three notifications transact on it.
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
            public void onAvailable(INotifyDeviceProvider provider) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The provider is sent as its binder, so the listener can call into it.
                    _data.writeStrongBinder(provider != null ? provider.asBinder() : null);
                    // Synchronous: the sender waits until onAvailable has run on the listener's
                    // side, and readException rethrows any exception written there.
                    mRemote.transact(TRANSACTION_onAvailable, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUnavailable(INotifyDeviceProvider provider) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as onAvailable; only the code differs.
                    _data.writeStrongBinder(provider != null ? provider.asBinder() : null);
                    mRemote.transact(TRANSACTION_onUnavailable, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onNull() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written; the Stub reads no argument for this code.
                    mRemote.transact(TRANSACTION_onNull, _data, _reply, 0);
                    // Even with no argument or result, the sender blocks until the reply arrives.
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
