/*
 * Declares the keyboard service's calls and both ends of the Binder link that carries them. A
 * client calls a Proxy method, which writes an interface token, the arguments and a call code into
 * a Parcel and blocks in transact. On the service side, Stub.onTransact reads the same fields in
 * the same order, calls the abstract method and writes a header followed by the result. Results
 * are a boolean, a string, two Bundles and two link interfaces, IEventLink and IStateLink; the
 * links travel as binders and are rebuilt on the client. A nullable Bundle travels behind an int
 * flag in both directions: 1 means present, 0 means null.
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
 * Keyboard service; the client's token identifies it on every call.
 */
public interface IKeyboardManager extends IInterface {
    boolean start(IBinder token, Bundle config) throws RemoteException;
    void stop(IBinder token) throws RemoteException;
    IEventLink getEventLink(IBinder token) throws RemoteException;
    Bundle getSharedMemory(IBinder token) throws RemoteException;
    IStateLink getStateLink(IBinder token, Bundle config) throws RemoteException;
    String getKeyboardType() throws RemoteException;
    Bundle getKeyboardInfo(IBinder token) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IKeyboardManager {
        private static final String DESCRIPTOR = "com.htc.vr.core.IKeyboardManager";

        /**
         * attachInterface registers this object under DESCRIPTOR. That lets queryLocalInterface in
         * asInterface find it, so callers in the same process call it directly with no parceling.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IKeyboardManager asInterface(IBinder obj) {
            if (obj == null) return null;
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process. A remote binder yields null and falls through to a new Proxy, built afresh
            // on every asInterface call.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IKeyboardManager)
                return (IKeyboardManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getKeyboardType = (IBinder.FIRST_CALL_TRANSACTION + 5);
        /**
         * There are seven codes, FIRST_CALL_TRANSACTION through +6. The Stub switch and each Proxy
         * transact must use the same constant for a method, or a call runs the wrong method on
         * garbled arguments.
         */
        static final int TRANSACTION_getKeyboardInfo = (IBinder.FIRST_CALL_TRANSACTION + 6);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // A code not matched below goes to Binder's default handling.
            switch (code) {
                // INTERFACE_TRANSACTION asks for the descriptor. It is answered without an
                // interface token check and calls no service method.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    // enforceInterface checks the interface token the Proxy wrote first and throws
                    // when it is not DESCRIPTOR. This rejects a parcel meant for another interface
                    // before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle config = null;
                    // This int flag, written by Proxy.start, comes before the Bundle. 0 means the
                    // caller passed null and config stays null; any other value means a Bundle
                    // follows in the parcel.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = start(token, config);
                    // writeNoException must come before the result, because Proxy.readException
                    // consumes this header before the return value is read. If start throws, this
                    // line and the result are never written.
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy.start
                    // treats any nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    stop(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IEventLink ret = getEventLink(token);
                    reply.writeNoException();
                    // The link goes back as its binder, or as a null binder when the service
                    // returned null. The Proxy rebuilds it with IEventLink.Stub.asInterface.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getSharedMemory(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // The 1 written just before tells Proxy.getSharedMemory that a Bundle
                        // follows, while a lone 0 makes it return null.
                        // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle config = null;
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    IStateLink ret = getStateLink(token, config);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getKeyboardType: {
                    data.enforceInterface(DESCRIPTOR);
                    // Only the token check comes before this call, since getKeyboardType takes no
                    // arguments.
                    String ret = getKeyboardType();
                    reply.writeNoException();
                    // A null type is written as a null string, and Proxy.getKeyboardType reads it
                    // back as null.
                    reply.writeString(ret);
                    return true;
                }
                case TRANSACTION_getKeyboardInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getKeyboardInfo(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // This uses the same layout as getSharedMemory: a 1 and then the Bundle,
                        // or a 0 alone for null.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IKeyboardManager {
            /**
             * mRemote is the service's binder, and every call goes through its transact.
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
            public boolean start(IBinder token, Bundle config) throws RemoteException {
                // Both parcels come from Parcel's pool and are recycled exactly once. The finally
                // block returns them even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The interface token goes first so enforceInterface in Stub.onTransact can
                    // check it. After it come the client's token binder, the flag and the Bundle,
                    // in the order the Stub reads them.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Flags 0 make the call synchronous: this thread waits until the service has
                    // run start and filled _reply. For example, start(t, null) sends the interface
                    // token, binder t and a flag of 0, so the service sees config as null.
                    mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    // readException rethrows an exception the service reported in place of the
                    // empty header, so a failure surfaces here before any result is read.
                    _reply.readException();
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    // stop returns nothing, but it still waits for the reply, so an exception
                    // reported by the service reaches the caller through readException.
                    mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IEventLink getEventLink(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getEventLink, _data, _reply, 0);
                    _reply.readException();
                    // The reply holds only the link's binder, and IEventLink.Stub.asInterface
                    // turns it back into an IEventLink.
                    return IEventLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    // This reads the presence flag the Stub wrote. A nonzero flag means a Bundle
                    // follows; 0 means the service returned null, and so does this method.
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
            public IStateLink getStateLink(IBinder token, Bundle config) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    // config uses the same null flag as start. The returned IStateLink is rebuilt
                    // from a binder, the same way getEventLink rebuilds its link.
                    if (config != null) {
                        _data.writeInt(1);
                        config.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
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
            public String getKeyboardType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Nothing goes out except the interface token, and the reply holds the header
                    // and one string.
                    mRemote.transact(TRANSACTION_getKeyboardType, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getKeyboardInfo(IBinder token) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getKeyboardInfo, _data, _reply, 0);
                    _reply.readException();
                    // This uses the same flag-then-Bundle reply layout as getSharedMemory.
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
