/*
 * Binder interface with two queries, getSharedMemory and getTrackerConfigs, that take no arguments
 * and each return a Bundle or null. The Stub dispatches incoming transaction codes to the abstract
 * methods, and the Proxy packs calls for a remote binder. A request holds only the interface
 * token. Each reply holds a no-exception status, then an int flag and, only when the flag is 1,
 * the bundle.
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
 * The tracker extension of an accessory: shared memory with the tracker ring buffer and the
 * trackers' configurations.
 */
public interface IAccessoryTrackerExtension extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IAccessoryTrackerExtension {
        /**
         * The same string is the token checked by enforceInterface and the key for
         * queryLocalInterface, so both sides must use it unchanged.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IAccessoryTrackerExtension";

        public Stub() {
            // Registering under the descriptor lets asInterface in this process return this object
            // instead of a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IAccessoryTrackerExtension asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // A local object of another type under this descriptor is not cast; the binder is
            // wrapped in a Proxy instead.
            if (iface != null && iface instanceof IAccessoryTrackerExtension)
                return (IAccessoryTrackerExtension)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getTrackerConfigs = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // A descriptor query is answered with the string alone, before any token
                    // check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSharedMemory: {
                    // Throws on a foreign interface token before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getSharedMemory();
                    // The status goes first, because the Proxy reads it with readException before
                    // the result flag.
                    reply.writeNoException();
                    // A null result is written as a lone 0; a non-null one as 1 followed by the
                    // bundle, marked as a return value.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getTrackerConfigs: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getTrackerConfigs();
                    reply.writeNoException();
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
        private static class Proxy implements IAccessoryTrackerExtension {
            /**
             * Every call is sent through this binder, which asBinder returns unchanged.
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
            public Bundle getSharedMemory() throws RemoteException {
                // Both parcels come from a pool and are recycled in finally, even when the call
                // throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call blocking: it returns once the service's onTransact has
                    // filled the reply.
                    mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    // Rethrows locally any exception the service recorded, before the result is
                    // read.
                    reply.readException();
                    // Flag 0 means the service returned null, so no bundle data follows.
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
            public Bundle getTrackerConfigs() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getTrackerConfigs, data, reply, 0);
                    reply.readException();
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
     * May return null; the Proxy reports this as null, not as an empty Bundle.
     */
    public Bundle getSharedMemory() throws RemoteException;
    public Bundle getTrackerConfigs() throws RemoteException;
}
