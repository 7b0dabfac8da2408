/*
 * Binder interface for one accessory: a client registers or unregisters an IDeviceListener and
 * fetches the accessory's information bundle. Each call travels under its own transaction code.
 * The Stub runs in the serving process and dispatches incoming codes to the abstract methods,
 * while the Proxy turns method calls into parcels for a remote binder. Both sides read and write
 * one layout: the interface token, then each argument in declaration order, with a nullable Bundle
 * sent as an int flag (1 present, 0 null) followed by its contents only when present.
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
 * An accessory found through IAccessoryManager. Its information bundle lists the binders of the
 * features it has (battery, input source, sensor tracking, haptic, render asset).
 */
public interface IAccessoryDevice extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IAccessoryDevice {
        /**
         * The same string is the token checked by enforceInterface and the key used by
         * queryLocalInterface, so client and service must use it unchanged.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IAccessoryDevice";

        public Stub() {
            // Registering under the descriptor lets asInterface in this process find the object
            // itself through queryLocalInterface.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IAccessoryDevice asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // An object registered under this descriptor but not of this type is not cast; such a
            // binder is wrapped in a Proxy instead.
            if (iface != null && iface instanceof IAccessoryDevice)
                return (IAccessoryDevice)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_registerDeviceListener = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_unregisterDeviceListener =
                (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getInformation = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers a descriptor query with the descriptor string alone, before any token
                // check.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerDeviceListener: {
                    // Throws if the caller's interface token differs from the descriptor, so no
                    // argument is read from a foreign parcel.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder comes back from asInterface as a null listener, which is
                    // passed on unchanged.
                    IDeviceListener listener =
                            IDeviceListener.Stub.asInterface(data.readStrongBinder());
                    Bundle config = null;
                    // Only a non-zero flag is followed by Bundle data, so a null config costs a
                    // single int and the next read stays aligned.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    registerDeviceListener(listener, config);
                    // The status must come first in the reply, because the Proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterDeviceListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IDeviceListener listener =
                            IDeviceListener.Stub.asInterface(data.readStrongBinder());
                    unregisterDeviceListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getInformation: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle config = null;
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = getInformation(token, config);
                    reply.writeNoException();
                    // A null result is sent as a lone 0, which the Proxy turns back into null;
                    // otherwise flag 1 is followed by the bundle, written with the return-value
                    // flag.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Codes not listed here fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IAccessoryDevice {
            /**
             * Every call goes through this binder, and asBinder hands it out unchanged.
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
            public void registerDeviceListener(IDeviceListener listener, Bundle config)
                    throws RemoteException {
                // Parcels come from a pool; the finally block recycles both even when transact or
                // readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, which the Stub reads back as null.
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // Flags 0 make a two-way call: the thread blocks until the service's
                    // onTransact has returned and filled the reply.
                    mRemote.transact(TRANSACTION_registerDeviceListener, data, reply, 0);
                    // Rethrows locally any exception the service recorded in the reply.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterDeviceListener(IDeviceListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterDeviceListener, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getInformation(IBinder token, Bundle config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The token is sent as a plain binder, not wrapped in an interface, and may be
                    // null.
                    data.writeStrongBinder(token);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_getInformation, data, reply, 0);
                    reply.readException();
                    // Mirrors the Stub's layout: flag 0 means the service returned null, so no
                    // bundle follows.
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * config may be null; it is sent only when present.
     */
    public void registerDeviceListener(IDeviceListener listener, Bundle config)
            throws RemoteException;
    public void unregisterDeviceListener(IDeviceListener listener) throws RemoteException;
    /**
     * Returns null when the service's getInformation returned null.
     */
    public Bundle getInformation(IBinder token, Bundle config) throws RemoteException;
}
