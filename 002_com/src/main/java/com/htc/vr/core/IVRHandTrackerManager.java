/*
 * Defines a binder interface for a hand tracking service with its two ends: Stub, which a service
 * subclasses and which decodes incoming transactions into method calls, and Proxy, which
 * asInterface hands to a caller in another process and which turns each method call into a
 * transaction on the remote binder. A call runs Proxy method, then mRemote.transact, then
 * Stub.onTransact, then the service's implementation, then back through the reply parcel to the
 * Proxy. Both ends share DESCRIPTOR and the TRANSACTION_ codes, and each Proxy method and its
 * onTransact case must write and read the same fields in the same order. All calls except
 * getVersion send the caller's binder as their first argument.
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
 * Hand tracking service; the client's binder identifies it on every call. Same calls as
 * {@link IVRLipExpManager}, plus loadModel.
 */
public interface IVRHandTrackerManager extends IInterface {
    /**
     * The boolean result crosses processes as an int: the Stub writes 1 or 0 and the Proxy treats
     * any nonzero value as true. params may be null; a leading 0 or 1 flag tells the receiver
     * whether a Bundle follows.
     */
    boolean start(IBinder reqObjBinder, Bundle params) throws RemoteException;
    void stop(IBinder reqObjBinder) throws RemoteException;
    /**
     * A null result survives the round trip: the Stub writes a null binder and asInterface on the
     * Proxy side turns it back into null.
     */
    IEventLink getEventLink(IBinder reqObjBinder) throws RemoteException;
    /**
     * A null Bundle is sent as the flag 0 with nothing after it, a non-null one as 1 followed by
     * the Bundle, so the caller can tell null from empty.
     */
    Bundle getSharedMemory(IBinder reqObjBinder) throws RemoteException;
    IStateLink getStateLink(IBinder reqObjBinder, Bundle params) throws RemoteException;
    /**
     * The only call with no caller binder; its request holds just the interface token.
     */
    int getVersion() throws RemoteException;
    /**
     * Same wire shape as getStateLink; the two are told apart only by their transaction code.
     */
    IStateLink getInfoFromMgr(IBinder reqObjBinder, Bundle params) throws RemoteException;
    /**
     * Returned with the same 0 or 1 null flag as getSharedMemory. The Stub writes it with
     * PARCELABLE_WRITE_RETURN_VALUE, which lets a descriptor-backed object close the service's
     * copy once written.
     */
    AssetFileDescriptor loadModel(IBinder reqObjBinder) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRHandTrackerManager {
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * every Stub case; it is also the key attachInterface and queryLocalInterface use, so both
         * processes must use the identical string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRHandTrackerManager";

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface on it returns it,
            // which is how asInterface skips the Proxy for a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRHandTrackerManager asInterface(IBinder obj) {
            if (obj == null) return null;
            // Non-null only for a binder object living in this process that attached DESCRIPTOR;
            // for a remote binder it is null.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRHandTrackerManager)
                return (IVRHandTrackerManager)iface;

            // A new Proxy is built per call; it only wraps the binder, so two calls for one binder
            // give two distinct wrappers.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the binder, so it returns itself.
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Each code is FIRST_CALL_TRANSACTION (1) plus the method's position: start is 1, stop 2,
         * up to loadModel at 8; the Proxy sends these numbers and onTransact switches on them.
         */
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_getInfoFromMgr = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_loadModel = (IBinder.FIRST_CALL_TRANSACTION + 7);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers a descriptor query without reading a token, so a client can ask any
                // binder which interface it implements.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    // Reads the token the Proxy wrote first and throws SecurityException if it
                    // differs; it also moves the read position past the token so the arguments
                    // line up.
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are read in the exact order the Proxy wrote them: binder first,
                    // then the Bundle flag.
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle params = null;
                    // Nonzero means a Bundle follows; 0 leaves params null and nothing more is
                    // read.
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    // The implementation runs on a binder thread of the service's process, not the
                    // caller's thread.
                    boolean ret = start(reqObjBinder, params);
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException before reading the value.
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    // stop returns nothing, so the reply holds only the no-exception header.
                    stop(reqObjBinder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    IEventLink ret = getEventLink(reqObjBinder);
                    reply.writeNoException();
                    // A non-null link is sent as its binder, so the client gets a proxy to it, or
                    // the same object if both sides share a process.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle ret = getSharedMemory(reqObjBinder);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // The flag marks the Bundle as a return value being written; it is written
                        // after the 1 so the Proxy reads the flag first.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle params = null;
                    // Same optional Bundle handling as start.
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    IStateLink ret = getStateLink(reqObjBinder, params);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the reply is the header then the int.
                    int ret = getVersion();
                    reply.writeNoException();
                    reply.writeInt(ret);
                    return true;
                }
                case TRANSACTION_getInfoFromMgr: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    // Decoded exactly like getStateLink but dispatched to getInfoFromMgr.
                    IStateLink ret = getInfoFromMgr(reqObjBinder, params);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_loadModel: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    AssetFileDescriptor ret = loadModel(reqObjBinder);
                    reply.writeNoException();
                    // A null descriptor becomes the flag 0, which the Proxy turns back into null.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Binder's own handler covers the built-in codes and returns false for unknown
                    // ones, telling the sender the code was not handled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRHandTrackerManager {
            /**
             * Binder of the service; every method transacts on it, and asBinder returns it so
             * passing this Proxy onward passes the original binder.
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
                // Answered locally from the constant, with no transaction.
                return DESCRIPTOR;
            }

            @Override
            public boolean start(IBinder reqObjBinder, Bundle params) throws RemoteException {
                // Both parcels come from a pool and go back in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token goes first because the Stub's enforceInterface reads it before any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    // Flag then Bundle, mirroring the Stub's read at the start case.
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Flag 0 makes the call synchronous: it blocks until the Stub replies, and a
                    // dead service makes transact throw a RemoteException.
                    mRemote.transact(TRANSACTION_start, _data, _reply, 0);
                    // Rethrows an exception the service wrote into the reply; otherwise skips the
                    // header so the value can be read.
                    _reply.readException();
                    // The value is read before the finally block recycles the reply.
                    return _reply.readInt() != 0;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stop(IBinder reqObjBinder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    // Even with no result the caller waits for the reply, so stop returns only
                    // after the service's stop has run.
                    mRemote.transact(TRANSACTION_stop, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IEventLink getEventLink(IBinder reqObjBinder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    mRemote.transact(TRANSACTION_getEventLink, _data, _reply, 0);
                    _reply.readException();
                    // A null binder from the Stub yields null here; otherwise a wrapper for the
                    // event link.
                    return IEventLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory(IBinder reqObjBinder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned null, and no Bundle is read.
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
            public IStateLink getStateLink(IBinder reqObjBinder, Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_getStateLink, _data, _reply, 0);
                    _reply.readException();
                    // Result handled like getEventLink, but wrapped as an IStateLink.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public int getVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getVersion, _data, _reply, 0);
                    _reply.readException();
                    // The int comes straight from the reply with no flag, since an int cannot be
                    // null.
                    return _reply.readInt();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IStateLink getInfoFromMgr(IBinder reqObjBinder, Bundle params) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    if (params != null) {
                        _data.writeInt(1);
                        params.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_getInfoFromMgr, _data, _reply, 0);
                    _reply.readException();
                    // Same read as getStateLink; only the transaction code differs.
                    return IStateLink.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public AssetFileDescriptor loadModel(IBinder reqObjBinder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(reqObjBinder);
                    mRemote.transact(TRANSACTION_loadModel, _data, _reply, 0);
                    _reply.readException();
                    // 0 means the service returned no descriptor.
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
