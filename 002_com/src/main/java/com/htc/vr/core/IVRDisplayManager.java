/*
 * Carries the display service's calls over Binder. Every call except none sends the caller's
 * client binder right after the token. register sends that binder with an optional configuration
 * Bundle and returns a success flag. The two link getters return further Binder interfaces, and
 * the three load calls each return an optional Bundle. Optional Bundles travel in both directions
 * behind an int marker, 1 for present and 0 for null, and the reading side checks the marker
 * before it parses anything. The Proxy writes fields in a fixed order, and onTransact must read
 * them in that same order. On the reply, the exception header always comes before any result.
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
 * Display service: a client registers with its token, then loads the display configuration and
 * meshes and follows the display through a state link and an event link.
 */
public interface IVRDisplayManager extends IInterface {
    boolean register(IBinder client, Bundle config) throws RemoteException;
    void unregister(IBinder client) throws RemoteException;
    IStateLink getStateLink(IBinder client) throws RemoteException;
    IEventLink getEventLink(IBinder client) throws RemoteException;
    Bundle loadDisplay(IBinder client) throws RemoteException;
    Bundle loadMesh(IBinder client) throws RemoteException;
    Bundle loadSmartMesh(IBinder client) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRDisplayManager {
        /**
         * Checked against the token at the head of each call, and also returned as the answer to
         * the descriptor query.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRDisplayManager";

        public Stub() {
            // Without this, queryLocalInterface would find nothing, and even callers in this
            // process would go through a Proxy and Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRDisplayManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // When the service lives in the caller's process, this object is returned and calls
            // run directly with no Parcel. Bundles then pass as the same objects rather than as
            // parceled copies.
            if (iface != null && iface instanceof IVRDisplayManager)
                return (IVRDisplayManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * FIRST_CALL_TRANSACTION is 1, so register through loadSmartMesh take codes 1 to 7 in
         * declaration order.
         */
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_loadDisplay = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_loadMesh = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_loadSmartMesh = (IBinder.FIRST_CALL_TRANSACTION + 6);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_register: {
                    // Reads in the Proxy's order: token, client binder, presence marker, then the
                    // Bundle only if the marker is non-zero.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle config = null;
                    // Example: register(client, null) wrote marker 0, so config stays null and no
                    // Bundle bytes are read. With a Bundle the marker is 1, and createFromParcel
                    // consumes the Bundle written right after it.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = register(client, config);
                    reply.writeNoException();
                    // The boolean goes out as 1 or 0 after the header. The Proxy reads the header
                    // with readException, then this int.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    // unregister carries only the client binder and answers with the header alone.
                    IBinder client = data.readStrongBinder();
                    unregister(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    IStateLink ret = getStateLink(client);
                    reply.writeNoException();
                    // A null link is sent as a null binder instead of failing. A non-null link is
                    // sent as its binder, not as a copy.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    IEventLink ret = getEventLink(client);
                    reply.writeNoException();
                    // Same reply shape as getStateLink: header, then the link's binder or null.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_loadDisplay: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle ret = loadDisplay(client);
                    reply.writeNoException();
                    // The result uses the same 1/0 marker, so a null result reaches the caller as
                    // null rather than as an empty Bundle.
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the Parcelable it is being written
                        // as a return value. The Proxy's request-side writes pass 0 instead.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_loadMesh: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle ret = loadMesh(client);
                    reply.writeNoException();
                    // Same result layout as loadDisplay: header, marker, then the Bundle only when
                    // one was returned.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_loadSmartMesh: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder client = data.readStrongBinder();
                    Bundle ret = loadSmartMesh(client);
                    reply.writeNoException();
                    // Same result layout again, so the Proxy's readInt check decides between null
                    // and a parsed Bundle.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Codes this interface does not define go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRDisplayManager {
            /**
             * The service's binder in another process; every call is sent through it.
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
                    // Written before the marker, because onTransact reads the client binder first.
                    _data.writeStrongBinder(client);
                    if (config != null) {
                        _data.writeInt(1);
                        // Flags 0 here, since the Bundle is a request argument and not a return
                        // value.
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Blocks until the service's register returns and the reply holds the header
                    // and the flag.
                    mRemote.transact(TRANSACTION_register, _data, _reply, 0);
                    _reply.readException();
                    // Read after readException, matching the reply order. Any non-zero int counts
                    // as true.
                    return _reply.readInt() != 0;
                }
                finally {
                    // Runs on every path, including when transact or readException throws. The
                    // result has already been read by then, so the recycled reply is not touched
                    // again.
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
                    // Nothing follows the header, so reading it is all that confirms the call
                    // completed without a reported exception.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IStateLink getStateLink(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_getStateLink, _data, _reply, 0);
                    _reply.readException();
                    // The reply binder is converted through IStateLink's Stub.asInterface before
                    // the finally block recycles the reply.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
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
                    // Converted through IEventLink's Stub.asInterface in the same way, again
                    // before the reply is recycled.
                    return IEventLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle loadDisplay(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_loadDisplay, _data, _reply, 0);
                    _reply.readException();
                    // A zero marker means the service returned null. The Bundle is parsed only
                    // when the marker is non-zero, and that happens before the reply is recycled.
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
            public Bundle loadMesh(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_loadMesh, _data, _reply, 0);
                    _reply.readException();
                    // Same marker check as loadDisplay.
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
            public Bundle loadSmartMesh(IBinder client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client);
                    mRemote.transact(TRANSACTION_loadSmartMesh, _data, _reply, 0);
                    _reply.readException();
                    // Same marker check; a mismatch between this read and the Stub's write would
                    // parse the wrong bytes.
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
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
