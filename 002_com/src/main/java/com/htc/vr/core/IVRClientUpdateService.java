/*
 * Defines a two-call Binder interface and the code that carries it between processes. A
 * client-side Proxy packs the host and SDK version code and name into a pooled Parcel and blocks
 * on transact. The service-side Stub checks the interface token, reads the four values back in the
 * same order, and returns a boolean encoded as an int. The second call sends no arguments and gets
 * back a nullable AssetFileDescriptor behind a presence flag. asInterface picks between the local
 * Stub and a Proxy, so callers use the same interface either way.
 */
package com.htc.vr.core;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Tells a client module whether the runtime holds a newer one, and hands out its APK.
 */
public interface IVRClientUpdateService extends IInterface {
    boolean checkUpdate(int hostVersionCode, String hostVersionName, int sdkVersionCode, String sdkVersionName) throws RemoteException;
    AssetFileDescriptor openUpdateApk() throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRClientUpdateService {
        /**
         * The Proxy writes this as the first item of every request, and enforceInterface in
         * onTransact checks it. The string must be identical in client and service, or every call
         * fails with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRClientUpdateService";

        public Stub() {
            // Registering under the descriptor lets queryLocalInterface in asInterface return this
            // object to callers in the same process, so their calls skip parceling entirely.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRClientUpdateService asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The instanceof test guards against a different interface registered under the same
            // descriptor; such a binder falls through to a Proxy.
            if (iface != null && iface instanceof IVRClientUpdateService)
                return (IVRClientUpdateService)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_checkUpdate = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so checkUpdate is code 1 and openUpdateApk is code 2.
         * Client and service must be built with the same numbering.
         */
        static final int TRANSACTION_openUpdateApk = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // The framework's descriptor query carries no interface token, which is why this
                // case skips enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_checkUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads follow the Proxy's write order exactly: int, string, int, string.
                    // Swapping two reads would misread the parcel silently rather than fail.
                    int hostVersionCode = data.readInt();
                    String hostVersionName = data.readString();
                    int sdkVersionCode = data.readInt();
                    String sdkVersionName = data.readString();
                    boolean ret = checkUpdate(hostVersionCode, hostVersionName, sdkVersionCode, sdkVersionName);
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before it reads the value.
                    reply.writeNoException();
                    // The boolean travels as an int; the Proxy treats any nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_openUpdateApk: {
                    data.enforceInterface(DESCRIPTOR);
                    AssetFileDescriptor ret = openUpdateApk();
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a descriptor follows, so a null
                    // result survives the trip.
                    if (ret != null) {
                        reply.writeInt(1);
                        // Written with the return-value flag, the file descriptor inside is closed
                        // on this side once it has been parceled, so the service must not reuse
                        // ret afterwards.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Other codes, such as the framework's ping and dump requests, go to Binder,
                    // which returns false for codes it does not recognise.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRClientUpdateService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returning the remote binder rather than this wrapper means that passing the
                // Proxy into another Binder call sends the original service object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean checkUpdate(int hostVersionCode, String hostVersionName, int sdkVersionCode, String sdkVersionName) throws RemoteException {
                // Both parcels come from a shared pool and go back in the finally block even when
                // transact or readException throws, so neither may be kept after the method
                // returns.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(hostVersionCode);
                    _data.writeString(hostVersionName);
                    _data.writeInt(sdkVersionCode);
                    _data.writeString(sdkVersionName);
                    // Flag 0 makes this a blocking two-way call: the thread waits until the
                    // service's onTransact has filled _reply.
                    mRemote.transact(TRANSACTION_checkUpdate, _data, _reply, 0);
                    // Rethrows any exception the service side recorded in place of the
                    // no-exception header, before the result is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AssetFileDescriptor openUpdateApk() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_openUpdateApk, _data, _reply, 0);
                    _reply.readException();
                    // The descriptor is built from _reply inside the try, so it is complete before
                    // the finally block recycles the parcel.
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
