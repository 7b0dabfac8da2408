/*
 * Binder plumbing for a tracker service whose thirteen calls all begin with the caller's raw
 * IBinder as a client token. The calls cover registration, event and state links, provider and
 * tracker data, model loading and haptics. asInterface returns either the local Stub subclass or a
 * Proxy. Each Proxy method writes the interface token, the client binder, then any tracker id and
 * further arguments, and blocks in transact. onTransact reads the same fields in the same order,
 * calls the abstract method, and writes the no-exception header followed by the result. Nullable
 * Bundle and AssetFileDescriptor values travel behind an int presence flag. Link results travel as
 * binders.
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
 * Tracker service: a client registers with its token, lists the trackers and reads each one's
 * info, shared memory, state link, model and interaction info, and applies haptics.
 */
public interface ITrackerManager extends IInterface {
    /**
     * config is optional and is sent behind a presence flag. The boolean result travels as an int,
     * 1 or 0.
     */
    boolean register(IBinder client, Bundle config) throws RemoteException;
    void unregister(IBinder client) throws RemoteException;
    IEventLink getManagerEventLink(IBinder client) throws RemoteException;
    IEventLink getEventLink(IBinder client) throws RemoteException;
    Bundle getProviderInfo(IBinder client) throws RemoteException;
    int[] getTrackerList(IBinder client) throws RemoteException;
    /**
     * Methods from here on take a tracker id after the client token. The id is written as an int
     * right after the binder.
     */
    Bundle getTrackerInfo(IBinder client, int trackerId) throws RemoteException;
    Bundle getSharedMemory(IBinder client, int trackerId) throws RemoteException;
    IStateLink getStateLink(IBinder client, int trackerId) throws RemoteException;
    /**
     * Returns null when the implementation does, sent as a 0 flag.
     */
    AssetFileDescriptor loadModel(IBinder client, int trackerId) throws RemoteException;
    String loadModelName(IBinder client, int trackerId) throws RemoteException;
    Bundle loadInteractionInfo(IBinder client, int trackerId) throws RemoteException;
    /**
     * apply and hapticInfo follow trackerId on the wire. hapticInfo may be null.
     */
    boolean applyHaptic(IBinder client, int trackerId, boolean apply, Bundle hapticInfo) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements ITrackerManager {
        /**
         * Written first by every Proxy call and checked by enforceInterface. It is also the key
         * for queryLocalInterface.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.ITrackerManager";

        public Stub() {
            // Lets queryLocalInterface in the same process return this object, so asInterface
            // skips the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static ITrackerManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // The local case bypasses parceling, so arguments reach the implementation as the
            // caller's own objects.
            if (iface != null && iface instanceof ITrackerManager)
                return (ITrackerManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so register is 1, unregister 2, and so on up to applyHaptic
         * at 13. The Proxy and onTransact must agree on every code.
         */
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getManagerEventLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getProviderInfo = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getTrackerList = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getTrackerInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_loadModel = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_loadModelName = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_loadInteractionInfo = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_applyHaptic = (IBinder.FIRST_CALL_TRANSACTION + 12);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers the standard descriptor query from a remote binder's
                // getInterfaceDescriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register: {
                    // Throws SecurityException when the token does not match, before any argument
                    // is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The client binder is handed to the implementation as it is, without wrapping
                    // it in an interface. A null token arrives as null.
                    IBinder client = data.readStrongBinder();
                    Bundle config = null;
                    // With a 0 flag, config stays null and no Bundle is read. Example: a Proxy
                    // call with null config writes the token, the binder and 0, so register
                    // receives null.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = register(client, config);
                    // The header precedes the result because the Proxy's readException consumes it
                    // before reading the result.
                    reply.writeNoException();
                    // The boolean is encoded as 1 or 0. The Proxy treats any nonzero value as
                    // true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    unregister(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getManagerEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    IEventLink ret = getManagerEventLink(client);
                    reply.writeNoException();
                    // A null link is written as a null binder, and the Proxy's asInterface turns
                    // it back into null.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    IEventLink ret = getEventLink(client);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getProviderInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle ret = getProviderInfo(client);
                    reply.writeNoException();
                    // The presence flag lets the Proxy return null without reading a Bundle.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getTrackerList: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int[] ret = getTrackerList(client);
                    reply.writeNoException();
                    // writeIntArray writes the length and then each element, for example {3, 7} as
                    // 2, 3, 7. A null array is written as length -1, which createIntArray on the
                    // Proxy reads back as null.
                    reply.writeIntArray(ret);
                    return true;
                }
                case TRANSACTION_getTrackerInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    // trackerId follows the client binder, the same order the Proxy writes them
                    // in.
                    int trackerId = data.readInt();
                    Bundle ret = getTrackerInfo(client, trackerId);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    Bundle ret = getSharedMemory(client, trackerId);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    // Sent as a binder, so the Proxy gets a remote IStateLink or null.
                    IStateLink ret = getStateLink(client, trackerId);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_loadModel: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    AssetFileDescriptor ret = loadModel(client, trackerId);
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value.
                    // ParcelFileDescriptor uses that flag to close the sender's descriptor once it
                    // is written.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_loadModelName: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    String ret = loadModelName(client, trackerId);
                    reply.writeNoException();
                    // writeString also carries null, which readString on the Proxy returns as
                    // null.
                    reply.writeString(ret);
                    return true;
                }
                case TRANSACTION_loadInteractionInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    Bundle ret = loadInteractionInfo(client, trackerId);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_applyHaptic: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    int trackerId = data.readInt();
                    // Any nonzero int becomes true. The Proxy writes 1 or 0.
                    boolean apply = data.readInt() != 0;
                    Bundle hapticInfo = null;
                    // hapticInfo is read only after trackerId and apply, and only when its flag is
                    // nonzero.
                    if (data.readInt() != 0)
                        hapticInfo = Bundle.CREATOR.createFromParcel(data);
                    // Example: applyHaptic(client, 2, true, null) arrives as the token, the
                    // binder, then 2, 1 and 0. The implementation sees trackerId 2, apply true and
                    // a null hapticInfo.
                    boolean ret = applyHaptic(client, trackerId, apply, hapticInfo);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                default:
                    // Binder handles the remaining system codes and returns false for unknown
                    // ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements ITrackerManager {
            /**
             * The remote binder that every call is sent through, also returned by asBinder.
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
            public boolean register(IBinder client, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The token binder is written as given. A null client is allowed and is sent
                    // as a null binder.
                    _data.writeStrongBinder(client);
                    if (config != null) {
                        _data.writeInt(1);
                        // Flags 0 here because the Bundle is an argument, not a return value.
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Flags 0 make the call block until the service has replied.
                    mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    // Throws when the service reported an exception instead of the no-exception
                    // header, so no result is read in that case.
                    _reply.readException();
                    // Any nonzero reply int counts as success.
                    return _reply.readInt() != 0;
                }
                finally {
                    // Both pooled parcels are recycled even when transact or readException throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregister(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_unregister, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IEventLink getManagerEventLink(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_getManagerEventLink, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped through IEventLink.Stub.asInterface. A null
                    // binder is passed to it as is.
                    return IEventLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IEventLink getEventLink(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_getEventLink, _data, _reply, 0);
                    _reply.readException();
                    return IEventLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getProviderInfo(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_getProviderInfo, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag first. Only a nonzero flag is followed by a Bundle.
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
            public int[] getTrackerList(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_getTrackerList, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service sent a null array, and an empty array for
                    // length 0.
                    return _reply.createIntArray();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getTrackerInfo(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    // The tracker id goes after the client binder because onTransact reads it in
                    // that position.
                    _data.writeInt(trackerId);
                    mRemote.transact(TRANSACTION_getTrackerInfo, _data, _reply, 0);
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
            public Bundle getSharedMemory(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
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
            public IStateLink getStateLink(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
                    mRemote.transact(TRANSACTION_getStateLink, _data, _reply, 0);
                    _reply.readException();
                    // The returned binder is wrapped through IStateLink.Stub.asInterface.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AssetFileDescriptor loadModel(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
                    mRemote.transact(TRANSACTION_loadModel, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero flag means an AssetFileDescriptor follows in the reply. A 0 flag
                    // yields null.
                    if (_reply.readInt() != 0)
                        return AssetFileDescriptor.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String loadModelName(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
                    mRemote.transact(TRANSACTION_loadModelName, _data, _reply, 0);
                    _reply.readException();
                    // Returns null when the service sent a null string.
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle loadInteractionInfo(IBinder client, int trackerId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
                    mRemote.transact(TRANSACTION_loadInteractionInfo, _data, _reply, 0);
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
            public boolean applyHaptic(IBinder client, int trackerId, boolean apply, Bundle hapticInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    _data.writeInt(trackerId);
                    // The boolean goes on the wire as 1 or 0, ahead of the hapticInfo flag.
                    _data.writeInt(apply ? 1 : 0);
                    // The flag always precedes hapticInfo so onTransact knows whether a Bundle
                    // follows. Null sends only 0.
                    if (hapticInfo != null) {
                        _data.writeInt(1);
                        hapticInfo.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_applyHaptic, _data, _reply, 0);
                    _reply.readException();
                    // Nonzero means the service reported the haptic request as applied.
                    return _reply.readInt() != 0;
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even on failure.
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
