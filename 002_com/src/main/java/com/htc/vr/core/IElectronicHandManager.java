/*
 * Defines the binder contract for the electronic hand service together with both ends of it. A
 * client gets an IElectronicHandManager from Stub.asInterface, and each Proxy method packs the
 * interface token, its arguments and null flags into a parcel, sends it under its transaction code
 * and unpacks the reply. The service subclasses Stub, whose onTransact unpacks the same fields in
 * the same order, calls the abstract method and writes the result back. The two ends share only
 * DESCRIPTOR, the transaction codes and the field order of each method, so a change to any of
 * these must be made on both sides together.
 */
package com.htc.vr.core;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Electronic hand service: one shared memory per hand model type, the manager's and the device's
 * state links, the raw tracker info and the hand model file.
 */
public interface IElectronicHandManager extends IInterface {
    /**
     * The client goes over as a raw binder, so the service receives a binder for the same remote
     * object in start, stop and loadHandModel; config may be null and then arrives as null.
     */
    boolean start(IBinder client, Bundle config) throws RemoteException;
    void stop(IBinder client) throws RemoteException;
    IStateLink getManagerStateLink() throws RemoteException;
    IStateLink getStateLink() throws RemoteException;
    Bundle getSharedMemory(int handModelType) throws RemoteException;
    /**
     * Each call asks the service again; the proxy keeps no copy of earlier results.
     */
    byte[] getRawHandTrackerInfo() throws RemoteException;
    /**
     * A null reply means no descriptor was given; otherwise the caller holds the descriptor read
     * from the reply and is the one to close it.
     */
    AssetFileDescriptor loadHandModel(IBinder client) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IElectronicHandManager {
        /**
         * Written as the first field of every request, checked by enforceInterface and used as the
         * key for queryLocalInterface, so both processes must carry the same string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IElectronicHandManager";

        public Stub() {
            // Registering this object under DESCRIPTOR is what lets asInterface in the same
            // process find it and call it directly, with no parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IElectronicHandManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof check keeps an object of another type registered under the same
            // descriptor from being cast; anything that fails it is treated as remote.
            if (iface != null && iface instanceof IElectronicHandManager)
                return (IElectronicHandManager)iface;

            // A new Proxy is made on every call, so two results for the same remote binder are
            // different objects and must be compared by asBinder().
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position, e.g. getSharedMemory is
         * FIRST_CALL_TRANSACTION + 4; reordering the list would hand one method's parcel to
         * another.
         */
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getManagerStateLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getRawHandTrackerInfo = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_loadHandModel = (IBinder.FIRST_CALL_TRANSACTION + 6);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers the framework's descriptor query; no interface method is called.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    // enforceInterface rejects a parcel whose token is not DESCRIPTOR, so a
                    // request meant for another interface never reaches start.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle config = null;
                    // Null flag: 1 means a Bundle follows, 0 means the proxy sent null, e.g.
                    // start(client, null) writes 0 and config stays null here.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = start(client, config);
                    // writeNoException must come before the result, because the proxy calls
                    // readException before it reads anything else.
                    reply.writeNoException();
                    // The boolean travels as an int: true becomes 1, false 0, and the proxy turns
                    // any nonzero value back into true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    stop(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getManagerStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IStateLink ret = getManagerStateLink();
                    reply.writeNoException();
                    // A null link is written as a null binder and comes out of the proxy's
                    // IStateLink.Stub.asInterface as null.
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
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    int handModelType = data.readInt();
                    Bundle ret = getSharedMemory(handModelType);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value rather
                        // than an argument.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getRawHandTrackerInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    byte[] ret = getRawHandTrackerInfo();
                    reply.writeNoException();
                    reply.writeByteArray(ret);
                    return true;
                }
                case TRANSACTION_loadHandModel: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    AssetFileDescriptor ret = loadHandModel(client);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // Under this flag ParcelFileDescriptor closes the service's own copy once
                        // it is written, so the service should not use that descriptor after
                        // returning it.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Other codes go to Binder, which handles the framework's own codes and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IElectronicHandManager {
            /**
             * The service's binder; every method sends its parcel through its transact.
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
            public boolean start(IBinder client, Bundle config) throws RemoteException {
                // Both parcels come from the framework pool and go back in the finally block, even
                // when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Write order is token, client, null flag, then the Bundle; onTransact reads
                    // in exactly this order.
                    _data.writeStrongBinder(client);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Flags 0 makes the call synchronous: transact blocks until the service has
                    // replied.
                    mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    // Rethrows an exception the service reported in place of a result, before the
                    // boolean is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IStateLink getManagerStateLink() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getManagerStateLink, _data, _reply, 0);
                    _reply.readException();
                    // Wrapping with IStateLink.Stub.asInterface gives null, the local object or a
                    // proxy, depending on where the link lives.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IStateLink getStateLink() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getStateLink, _data, _reply, 0);
                    _reply.readException();
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory(int handModelType) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(handModelType);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getRawHandTrackerInfo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getRawHandTrackerInfo, _data, _reply, 0);
                    _reply.readException();
                    // createByteArray reads the length writeByteArray wrote and returns null for
                    // the -1 length that marks a null array, so null and empty stay distinct.
                    return _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AssetFileDescriptor loadHandModel(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_loadHandModel, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return AssetFileDescriptor.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
