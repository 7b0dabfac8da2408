/*
 * Carries the AR device service's calls between processes. Every call except getSharedMemory
 * passes the caller's IARClient_api1 binder, so the service can tell clients apart and call back
 * into them. A nullable Bundle travels as a 1/0 presence flag followed by the Bundle. Byte arrays
 * rely on Parcel's own length prefix, which also carries null. A boolean result travels as an int.
 * Stub and Proxy impose no order on the calls, and each Proxy method blocks until the service's
 * method returns.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * AR device service. A client registers its {@link IARClient_api1}, maps the shared frame memory
 * and starts and stops AR; anchors and the device config travel as byte arrays.
 */
public interface IARDeviceManager extends IInterface {
    boolean registerARClient(IARClient_api1 client, Bundle info) throws RemoteException;
    void unregisterARClient(IARClient_api1 client) throws RemoteException;
    Bundle getSharedMemory() throws RemoteException;
    boolean startAR(IARClient_api1 client) throws RemoteException;
    void stopAR(IARClient_api1 client) throws RemoteException;
    void updateARFrame(IARClient_api1 client) throws RemoteException;
    byte[] getARAnchorByHitResult(IARClient_api1 client, byte[] hitResult) throws RemoteException;
    boolean detachARAnchor(IARClient_api1 client, byte[] anchor) throws RemoteException;
    byte[] getARDeviceConfig(IARClient_api1 client) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IARDeviceManager {
        /**
         * Token checked by enforceInterface on each call. Both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IARDeviceManager";

        public Stub() {
            // Lets queryLocalInterface return this object to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IARDeviceManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IARDeviceManager)
                return (IARDeviceManager)iface;

            // Calls to a service in another process are marshalled through a Proxy.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_registerARClient = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_unregisterARClient = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startAR = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_stopAR = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_updateARFrame = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getARAnchorByHitResult = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_detachARAnchor = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getARDeviceConfig = (IBinder.FIRST_CALL_TRANSACTION + 8);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the system's descriptor query. No token precedes it.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerARClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // The client arrives as a binder and is wrapped by the client interface's
                    // asInterface. That gives a Proxy back to the client's process, the client
                    // object itself when both share a process, or null for a null binder.
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    Bundle info = null;
                    // This is the presence flag the Proxy wrote. 0 means info was null; any other
                    // value means a Bundle follows.
                    if (data.readInt() != 0)
                        info = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = registerARClient(client, info);
                    reply.writeNoException();
                    // The boolean is sent as 1 or 0, and the Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterARClient: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    unregisterARClient(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getSharedMemory();
                    reply.writeNoException();
                    // A null Bundle is sent as a lone 0. Otherwise a 1 goes first, so the Proxy
                    // knows whether to parse a Bundle.
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks a returned value, which lets a
                        // Parcelable release resources once written. Arguments are written with
                        // flag 0 instead.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_startAR: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    // The client binder is read first here, in the same order as in every other
                    // call.
                    boolean ret = startAR(client);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopAR: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    stopAR(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_updateARFrame: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    // No result comes back, but the caller still waits for this method to finish.
                    updateARFrame(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getARAnchorByHitResult: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    // The hit result is read as raw bytes, and null stays null.
                    byte[] hitResult = data.createByteArray();
                    byte[] ret = getARAnchorByHitResult(client, hitResult);
                    reply.writeNoException();
                    // A null result is written as such and read back by the Proxy as null.
                    reply.writeByteArray(ret);
                    return true;
                }
                case TRANSACTION_detachARAnchor: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    // The client binder is read before the anchor bytes, matching the order the
                    // Proxy writes them.
                    byte[] anchor = data.createByteArray();
                    boolean ret = detachARAnchor(client, anchor);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_getARDeviceConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    IARClient_api1 client = IARClient_api1.Stub.asInterface(data.readStrongBinder());
                    byte[] ret = getARDeviceConfig(client);
                    reply.writeNoException();
                    // The config bytes pass through unread by this layer.
                    reply.writeByteArray(ret);
                    return true;
                }
                default:
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IARDeviceManager {
            /**
             * All calls go through this binder. Each one opens a new transaction.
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
            public boolean registerARClient(IARClient_api1 client, Bundle info) throws RemoteException {
                // The parcels are pooled and recycled in finally, so no path leaks them.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client goes out as a null binder, and the Stub then passes null to
                    // the service.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // The flag and Bundle follow the binder, the order the Stub reads them in.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Flags 0 makes the call synchronous, so the reply is ready when transact
                    // returns.
                    mRemote.transact(TRANSACTION_registerARClient, _data, _reply, 0);
                    // Rethrows an exception the service reported before the result is read.
                    _reply.readException();
                    // Any nonzero int is taken as true, which matches the 1 or 0 the Stub writes.
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterARClient(IARClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterARClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag first. 0 returns null without reading further.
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
            public boolean startAR(IARClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_startAR, _data, _reply, 0);
                    _reply.readException();
                    // The result is read only after readException has passed.
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopAR(IARClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_stopAR, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void updateARFrame(IARClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The call carries just the token and the client binder.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_updateARFrame, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getARAnchorByHitResult(IARClient_api1 client, byte[] hitResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // The hit result follows the client binder. A null array is sent as null.
                    _data.writeByteArray(hitResult);
                    mRemote.transact(TRANSACTION_getARAnchorByHitResult, _data, _reply, 0);
                    _reply.readException();
                    // The result is null when the service returned null.
                    return _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean detachARAnchor(IARClient_api1 client, byte[] anchor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    _data.writeByteArray(anchor);
                    mRemote.transact(TRANSACTION_detachARAnchor, _data, _reply, 0);
                    _reply.readException();
                    // The service's boolean arrives as an int, and nonzero means true.
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public byte[] getARDeviceConfig(IARClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getARDeviceConfig, _data, _reply, 0);
                    _reply.readException();
                    // Reads the config bytes the Stub wrote with writeByteArray.
                    return _reply.createByteArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
