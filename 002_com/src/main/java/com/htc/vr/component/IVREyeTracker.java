/*
 * Defines the Binder contract for one eye tracker session: a client gets event and state links,
 * starts tracking, fetches a shared-memory Bundle and raw configuration bytes, and stops. On the
 * service side, Stub.onTransact checks the interface token, dispatches by transaction code to the
 * abstract methods, and writes a no-exception header followed by the result. On the client side,
 * Proxy writes the token, calls transact synchronously, and reads the header and then the result.
 * Both sides depend on sharing DESCRIPTOR and the transaction numbering, and on reading parcel
 * fields in exactly the order they were written.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.htc.vr.core.IEventLink;
import com.htc.vr.core.IStateLink;

/** One client's eye tracker, handed out by IVREyeTrackerManager.get. */
public interface IVREyeTracker extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVREyeTracker {
        /**
         * This is the token every Proxy call writes first, the value enforceInterface checks, and
         * the answer to INTERFACE_TRANSACTION; if only one side changes it, every call fails the
         * check.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IVREyeTracker";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface in asInterface hand this
            // object straight to callers in the same process, so their calls skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVREyeTracker asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards the cast: a local object registered under this descriptor
            // that does not implement IVREyeTracker falls through to a Proxy.
            if (iface != null && iface instanceof IVREyeTracker)
                return (IVREyeTracker)iface;

            // Wrapping makes no call, so a binder whose process has died only shows up as a
            // RemoteException on the first method call.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * The numbers run on from FIRST_CALL_TRANSACTION, which is 1, so getStateLink is 2 and
         * getRawEyeConfig is 1 + 5 = 6; reordering these lines changes which method a remote code
         * reaches.
         */
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getRawEyeConfig = (IBinder.FIRST_CALL_TRANSACTION + 5);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Any other code falls to Binder.onTransact, which answers the framework's own codes
            // and returns false for unknown ones.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // This is answered without enforceInterface, because the query exists to learn
                    // the descriptor.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getEventLink: {
                    // This must be the first read, since it consumes the token the Proxy wrote
                    // before anything else.
                    data.enforceInterface(DESCRIPTOR);
                    IEventLink ret = getEventLink();
                    // The header comes before the result because Proxy calls readException before
                    // it reads any value.
                    reply.writeNoException();
                    // A null link goes out as a null binder, which asInterface on the client turns
                    // back into null.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IStateLink ret = getStateLink();
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    int ret = start();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getSharedMemory();
                    reply.writeNoException();
                    // The 1/0 flag lets a null Bundle cross; Proxy reads it first to decide
                    // whether a Bundle follows.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    // stop has no result, so the reply holds only the header.
                    stop();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getRawEyeConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] ret = getRawEyeConfig();
                    reply.writeNoException();
                    // writeByteArray encodes null as length -1, so createByteArray on the client
                    // yields null again, while an empty array stays empty.
                    reply.writeByteArray(ret);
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
        private static class Proxy implements IVREyeTracker {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder means that passing this proxy onward hands over the
                // service's binder, not a new wrapper.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IEventLink getEventLink() throws RemoteException {
                // Both parcels come from a pool and go back in the finally block, also when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call synchronous: the thread blocks until the service has
                    // filled reply.
                    mRemote.transact(TRANSACTION_getEventLink, data, reply, 0);
                    // This rethrows an exception the service side wrote in place of the header,
                    // before any result is read.
                    reply.readException();
                    // asInterface maps a null binder to null and an in-process binder to the local
                    // object.
                    return IEventLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IStateLink getStateLink() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStateLink, data, reply, 0);
                    reply.readException();
                    return IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    reply.readException();
                    // Zero means the service returned null; any other value means a Bundle
                    // follows.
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
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    // The header is still checked here, so a service-side exception surfaces even
                    // though no value comes back.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public byte[] getRawEyeConfig() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRawEyeConfig, data, reply, 0);
                    reply.readException();
                    return reply.createByteArray();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public IEventLink getEventLink() throws RemoteException;
    public IStateLink getStateLink() throws RemoteException;
    /** Returns an EyeTrackingResult value; SUCCESS means the shared memory is ready. */
    public int start() throws RemoteException;
    public Bundle getSharedMemory() throws RemoteException;
    public void stop() throws RemoteException;
    public byte[] getRawEyeConfig() throws RemoteException;
}
