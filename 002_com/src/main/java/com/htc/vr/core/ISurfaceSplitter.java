/*
 * Binder plumbing for a service that shares frames with several clients, where each of its five
 * calls passes the caller's ISurfaceSplitterClient. A caller gets an ISurfaceSplitter from
 * asInterface. Across processes, the Proxy packs the client binder into a parcel and blocks in
 * transact. In the serving process, onTransact unpacks that binder, turns it back into an
 * ISurfaceSplitterClient and runs the abstract method that a Stub subclass implements. The reply
 * carries either a HardwareBuffer behind a presence flag, a long timestamp, or only the
 * no-exception header.
 */
package com.htc.vr.core;

import android.hardware.HardwareBuffer;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Hands the latest frame of one surface to many clients as a HardwareBuffer ({@link SurfaceSplitter}).
 */
public interface ISurfaceSplitter extends IInterface {
    /**
     * May return null, which travels as a 0 flag and comes back to the caller as null.
     */
    HardwareBuffer acquire(ISurfaceSplitterClient client) throws RemoteException;
    void release(ISurfaceSplitterClient client) throws RemoteException;
    long getTimestamp(ISurfaceSplitterClient client) throws RemoteException;
    void registerClient(ISurfaceSplitterClient client) throws RemoteException;
    void unregisterClient(ISurfaceSplitterClient client) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements ISurfaceSplitter {
        /**
         * Every Proxy call writes this token first and enforceInterface checks it, so both ends
         * must use the same string. It is also the key that attachInterface and
         * queryLocalInterface match on.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.ISurfaceSplitter";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it in the
            // same process. asInterface then skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static ISurfaceSplitter asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // In the local case, calls are plain method calls on the object with no parceling, so
            // no transaction code or parcel layout is involved.
            if (iface != null && iface instanceof ISurfaceSplitter)
                return (ISurfaceSplitter)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_acquire = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so acquire is 1, release 2, getTimestamp 3, registerClient
         * 4 and unregisterClient 5. The Proxy and onTransact must use the same code for each
         * operation.
         */
        static final int TRANSACTION_release = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getTimestamp = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_unregisterClient = (IBinder.FIRST_CALL_TRANSACTION + 4);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers the standard descriptor query that a remote binder's
                // getInterfaceDescriptor sends.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_acquire: {
                    // Reads the token the Proxy wrote and throws SecurityException when it does
                    // not match the descriptor. This happens before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder becomes a null client here. A client living in this process
                    // comes back as its own object rather than a Proxy.
                    ISurfaceSplitterClient client = ISurfaceSplitterClient.Stub.asInterface(data.readStrongBinder());
                    HardwareBuffer ret = acquire(client);
                    // The header goes before the result because the Proxy's readException consumes
                    // it first and only then reads the result.
                    reply.writeNoException();
                    // A presence flag precedes the buffer. A null result leaves only the header
                    // and 0 in the reply, and the Proxy then returns null without reading a
                    // buffer.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_release: {
                    data.enforceInterface(DESCRIPTOR);
                    ISurfaceSplitterClient client = ISurfaceSplitterClient.Stub.asInterface(data.readStrongBinder());
                    release(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    ISurfaceSplitterClient client = ISurfaceSplitterClient.Stub.asInterface(data.readStrongBinder());
                    long ret = getTimestamp(client);
                    reply.writeNoException();
                    reply.writeLong(ret);
                    return true;
                }
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    ISurfaceSplitterClient client = ISurfaceSplitterClient.Stub.asInterface(data.readStrongBinder());
                    registerClient(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterClient: {
                    data.enforceInterface(DESCRIPTOR);
                    ISurfaceSplitterClient client = ISurfaceSplitterClient.Stub.asInterface(data.readStrongBinder());
                    unregisterClient(client);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder handles the remaining system codes and returns false for any code it
                    // does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements ISurfaceSplitter {
            /**
             * The remote binder that every call goes through, and what asBinder hands back.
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
            public HardwareBuffer acquire(ISurfaceSplitterClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder, and onTransact turns it back into
                    // null.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // Flags 0 make this a blocking call that waits for the reply, which the result
                    // needs.
                    mRemote.transact(TRANSACTION_acquire, _data, _reply, 0);
                    _reply.readException();
                    // Reads the flag written by onTransact. Only a 1 is followed by a buffer to
                    // unpack.
                    if (_reply.readInt() != 0)
                        return HardwareBuffer.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    // Runs even when transact or readException throws, so both pooled parcels
                    // always go back.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void release(ISurfaceSplitterClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_release, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public long getTimestamp(ISurfaceSplitterClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getTimestamp, _data, _reply, 0);
                    _reply.readException();
                    // Read after the exception header, matching the writeLong in onTransact.
                    return _reply.readLong();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerClient(ISurfaceSplitterClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterClient(ISurfaceSplitterClient client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterClient, _data, _reply, 0);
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
