/*
 * Defines the binder callback that delivers AR data to a client. Plane, anchor and camera data
 * travel as byte arrays this layer never reads, and the frame timestamp travels as a long. A
 * client implements Stub and passes it to IARDeviceManager, and the sending side gets a Proxy from
 * asInterface. Each Proxy method writes the interface token and its one argument, calls transact
 * with a fixed code and waits for the reply. Stub.onTransact checks the token, reads the argument
 * with the matching Parcel call, runs the method and replies with no exception.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of an AR client registered with {@link IARDeviceManager}.
 */
public interface IARClient_api1 extends IInterface {
    /**
     * A null array survives the trip: writeByteArray marks it and createByteArray gives null back.
     */
    void updateARPlane(byte[] planes) throws RemoteException;
    void updateARAnchor(byte[] anchors) throws RemoteException;
    void updateARCamera(byte[] camera) throws RemoteException;
    void updateARFrameTimestamp(long timestamp) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IARClient_api1 {
        /**
         * Every call's parcel begins with this token. enforceInterface throws SecurityException
         * when the token does not match.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IARClient_api1";

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // returns it directly and calls skip parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IARClient_api1 asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IARClient_api1)
                return (IARClient_api1)iface;

            // A binder from another process has no local interface, so its calls go through a
            // Proxy that marshals them.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_updateARPlane = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_updateARAnchor = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_updateARCamera = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_updateARFrameTimestamp = (IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // This is the system's descriptor query. It is answered without a token check,
                // since it carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_updateARPlane: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the length-prefixed array the Proxy wrote with writeByteArray.
                    byte[] planes = data.createByteArray();
                    updateARPlane(planes);
                    // Lets the Proxy's readException pass. If updateARPlane throws, this line is
                    // skipped.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateARAnchor: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] anchors = data.createByteArray();
                    updateARAnchor(anchors);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateARCamera: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] camera = data.createByteArray();
                    updateARCamera(camera);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateARFrameTimestamp: {
                    data.enforceInterface(DESCRIPTOR);
                    // Must use readLong to match the Proxy's writeLong. Any other read would
                    // misalign the parcel.
                    long timestamp = data.readLong();
                    updateARFrameTimestamp(timestamp);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not listed here go to Binder, which handles its own system codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IARClient_api1 {
            /**
             * Every call goes out through this binder. asBinder returns it, so the Proxy can be
             * sent on again.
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
            public void updateARPlane(byte[] planes) throws RemoteException {
                // Both parcels come from a pool and return to it in finally, even when transact
                // throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(planes);
                    // Flags 0 makes the call synchronous, so it returns only after the receiver's
                    // onTransact has run.
                    mRemote.transact(TRANSACTION_updateARPlane, _data, _reply, 0);
                    // Rethrows on this side any exception that the receiving side wrote into the
                    // reply.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateARAnchor(byte[] anchors) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(anchors);
                    mRemote.transact(TRANSACTION_updateARAnchor, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateARCamera(byte[] camera) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeByteArray(camera);
                    mRemote.transact(TRANSACTION_updateARCamera, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateARFrameTimestamp(long timestamp) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The value is written as a long, so the Stub must read it with readLong.
                    _data.writeLong(timestamp);
                    mRemote.transact(TRANSACTION_updateARFrameTimestamp, _data, _reply, 0);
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
