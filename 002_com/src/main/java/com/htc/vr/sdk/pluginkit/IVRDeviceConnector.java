/*
 * Defines four synchronous Binder calls. Two return a file descriptor for a socket or gRPC
 * connection, and two return a Bundle of motion tracking or vsync data for a device id. Stub is
 * the service base: asInterface picks the local object or a Proxy. Proxy writes the token and any
 * device id into a Parcel and transacts it, and onTransact reads them back, calls the subclass and
 * writes the result. Every nullable result crosses with a 0/1 presence flag ahead of its contents,
 * so reads and writes must keep the same order on both sides.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Connects a client to a plugin device: socket and gRPC connections come back as file descriptors,
 * shared memory as a Bundle with "size" and "fd".
 */
public interface IVRDeviceConnector extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVRDeviceConnector {
        /**
         * Token that enforceInterface checks on every call; a mismatch makes it throw
         * SecurityException before any argument is read.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IVRDeviceConnector";

        public Stub() {
            // Registering under DESCRIPTOR lets asInterface return this object directly to callers
            // in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVRDeviceConnector asInterface(IBinder obj) {
            if (obj == null) return null;
            // For a binder from another process this is null, and a Proxy is built instead.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRDeviceConnector)
                return (IVRDeviceConnector)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_makeSocketConnection = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_makeGrpcConnection = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getMotionTracking = (IBinder.FIRST_CALL_TRANSACTION + 2);
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, which is 1, so getMotionTracking is 3 and
         * getVsync is 4; client and service must be built from the same table.
         */
        static final int TRANSACTION_getVsync = (IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_makeSocketConnection: {
                    // This call has no arguments, so only the token is read.
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor ret = makeSocketConnection();
                    // The status header precedes the presence flag, in the order the Proxy reads
                    // them.
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // With PARCELABLE_WRITE_RETURN_VALUE, ParcelFileDescriptor closes its
                        // descriptor in this process after writing it, so the service does not
                        // keep it open; the client receives its own copy.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_makeGrpcConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor ret = makeGrpcConnection();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getMotionTracking: {
                    data.enforceInterface(DESCRIPTOR);
                    // The device id follows the token, as the Proxy wrote it, and is passed to the
                    // implementation unchanged.
                    int deviceId = data.readInt();
                    Bundle ret = getMotionTracking(deviceId);
                    reply.writeNoException();
                    // A null Bundle crosses as a single 0.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getVsync: {
                    data.enforceInterface(DESCRIPTOR);
                    int deviceId = data.readInt();
                    Bundle ret = getVsync(deviceId);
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
                    // Lets Binder handle its own codes and report any other code as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVRDeviceConnector {
            /**
             * Every call goes through this binder, and asBinder returns it.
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
            public ParcelFileDescriptor makeSocketConnection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make the call block until the service has written the reply.
                    mRemote.transact(TRANSACTION_makeSocketConnection, data, reply, 0);
                    // Rethrows any exception the service reported, before the presence flag is
                    // read.
                    reply.readException();
                    // A nonzero flag means a descriptor follows; the returned descriptor is open
                    // and the caller owns closing it.
                    if (reply.readInt() != 0)
                        return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    // Pooled parcels go back in finally, also when transact or readException
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor makeGrpcConnection() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_makeGrpcConnection, data, reply, 0);
                    // Same layout as makeSocketConnection: status header, flag, then the
                    // descriptor.
                    reply.readException();
                    if (reply.readInt() != 0)
                        return ParcelFileDescriptor.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle getMotionTracking(int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The device id is written after the token, matching the Stub's read order.
                    data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getMotionTracking, data, reply, 0);
                    reply.readException();
                    // 0 means the service returned no Bundle for this device id.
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
            public Bundle getVsync(int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The device id is written after the token, as getMotionTracking does, so the
                    // Stub reads it second.
                    data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getVsync, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    // Recycled in finally so an exception does not leak the pooled parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public ParcelFileDescriptor makeSocketConnection() throws RemoteException;
    public ParcelFileDescriptor makeGrpcConnection() throws RemoteException;
    public Bundle getMotionTracking(int deviceId) throws RemoteException;
    public Bundle getVsync(int deviceId) throws RemoteException;
}
