/*
 * Defines a seven-call Binder protocol for a controller provider. getProviderInfo, start and stop
 * send the client's IBinder token; getSharedMemory, getControllerInfo, getStateLink and haptic
 * send the token followed by an int deviceId. Results come back as a nullable Bundle, a boolean
 * carried as an int, only the exception header, or, for getStateLink, a binder that the Proxy
 * wraps with IStateLink.Stub.asInterface. A Proxy call writes DESCRIPTOR and its arguments, blocks
 * in transact, then reads the header and the result, while the Stub's onTransact mirrors that
 * order item by item, since Parcel values carry no names to match on.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.htc.vr.core.IStateLink;

/**
 * A controller provider handed to IVRControllerProviderListener. Each call carries the client's
 * token; per-controller calls name the controller by the id of its Device.Type.
 */
public interface IVRControllerProvider extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVRControllerProvider {
        /**
         * Each request starts with this string as its interface token, and enforceInterface throws
         * SecurityException on a mismatch before any argument is read.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IVRControllerProvider";

        public Stub() {
            // Attaching under DESCRIPTOR is what lets asInterface return this object to an
            // in-process caller, so those calls skip Parcels.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVRControllerProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            // A remote binder returns null here and is wrapped in a Proxy; the instanceof check
            // keeps a local object of another type from being cast.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRControllerProvider)
                return (IVRControllerProvider)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_getProviderInfo = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * With FIRST_CALL_TRANSACTION equal to 1, the codes run getProviderInfo 1, getSharedMemory
         * 2, getControllerInfo 3, getStateLink 4, start 5, stop 6, haptic 7; any reorder sends
         * calls from an older peer to the wrong case.
         */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getControllerInfo = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_haptic = (IBinder.FIRST_CALL_TRANSACTION + 6);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answering the framework's descriptor query with DESCRIPTOR lets the remote
                    // binder report the same name that Proxy.getInterfaceDescriptor returns.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getProviderInfo: {
                    // The interface token must be consumed first, since it precedes the token
                    // binder in the request.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getProviderInfo(token);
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
                    IBinder token = data.readStrongBinder();
                    // deviceId follows the token in every per-controller request; reading them in
                    // another order would take the binder's bytes as the int.
                    int deviceId = data.readInt();
                    Bundle ret = getSharedMemory(token, deviceId);
                    reply.writeNoException();
                    // Flag 1 then the Bundle, or flag 0 alone; Proxy tests the flag before reading
                    // a Bundle, so a null result returns as null.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getControllerInfo: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    int deviceId = data.readInt();
                    Bundle ret = getControllerInfo(token, deviceId);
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
                    IBinder token = data.readStrongBinder();
                    int deviceId = data.readInt();
                    // The result is an interface object, so it travels as its binder rather than
                    // as Parcel data.
                    IStateLink ret = getStateLink(token, deviceId);
                    reply.writeNoException();
                    // A null result is sent as a null binder; otherwise asBinder gives the Stub
                    // itself for a local object, or the underlying remote binder for a proxy.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle config = null;
                    // A 0 flag means no config Bundle follows, so config stays null and the read
                    // position stays aligned.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = start(token, config);
                    reply.writeNoException();
                    // The boolean goes out as an int; Proxy treats any nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    stop(token);
                    // Only the header is written; the client still waits for it and learns whether
                    // stop failed.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_haptic: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    int deviceId = data.readInt();
                    // Reads follow Proxy's write order: token, deviceId, apply as an int, the
                    // hapticInfo flag, then the Bundle if the flag is nonzero. For apply true and
                    // a non-null hapticInfo the request holds token, id, 1, 1 and the Bundle; for
                    // apply false and null hapticInfo it holds token, id, 0, 0.
                    boolean apply = data.readInt() != 0;
                    Bundle hapticInfo = null;
                    if (data.readInt() != 0)
                        hapticInfo = Bundle.CREATOR.createFromParcel(data);
                    haptic(token, deviceId, apply, hapticInfo);
                    // haptic returns nothing, so the reply holds only this header.
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not handled above go to Binder's own handler, which returns false for
                    // unknown codes.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVRControllerProvider {
            /**
             * Every call is sent through this binder, and asBinder returns it so the remote object
             * can be passed on.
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
            public Bundle getProviderInfo(IBinder token) throws RemoteException {
                // Both Parcels are taken from a pool; the finally block recycles them even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The token crosses as a binder reference, so the service receives an IBinder
                    // for the client's own object, not a copy.
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getProviderInfo, data, reply, 0);
                    reply.readException();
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
            public Bundle getSharedMemory(IBinder token, int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // deviceId must come right after the token, matching the order the Stub reads
                    // them.
                    data.writeInt(deviceId);
                    // Flag 0 makes transact synchronous, blocking until the service has written
                    // the reply.
                    mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    // An exception the service reported is rethrown here, before the result flag
                    // is read.
                    reply.readException();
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
            public Bundle getControllerInfo(IBinder token, int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getControllerInfo, data, reply, 0);
                    reply.readException();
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
            public IStateLink getStateLink(IBinder token, int deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(deviceId);
                    mRemote.transact(TRANSACTION_getStateLink, data, reply, 0);
                    reply.readException();
                    // A null binder from the service gives null from asInterface, so the caller
                    // must handle a null IStateLink; an in-process provider's link comes back as
                    // the local object itself.
                    return IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean start(IBinder token, Bundle config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (config != null) {
                        data.writeInt(1);
                        // Flags 0 because config is an argument, not a return value.
                        config.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    // No flag precedes a boolean result; the single int is the answer.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    // Reading the header for a void call surfaces a failure in the service's stop
                    // here.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void haptic(IBinder token, int deviceId, boolean apply, Bundle hapticInfo)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeInt(deviceId);
                    // apply travels as an int, written before the hapticInfo flag, as the Stub
                    // expects.
                    data.writeInt(apply ? 1 : 0);
                    if (hapticInfo != null) {
                        data.writeInt(1);
                        // hapticInfo is written only after flag 1; a null hapticInfo sends flag 0
                        // and no Bundle bytes.
                        hapticInfo.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_haptic, data, reply, 0);
                    // Even with no result, this read rethrows a failure from the service's haptic.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public Bundle getProviderInfo(IBinder token) throws RemoteException;
    public Bundle getSharedMemory(IBinder token, int deviceId) throws RemoteException;
    public Bundle getControllerInfo(IBinder token, int deviceId) throws RemoteException;
    public IStateLink getStateLink(IBinder token, int deviceId) throws RemoteException;
    public boolean start(IBinder token, Bundle config) throws RemoteException;
    public void stop(IBinder token) throws RemoteException;
    /** Starts (apply true) or stops the haptic described by hapticInfo on one controller. */
    public void haptic(IBinder token, int deviceId, boolean apply, Bundle hapticInfo)
            throws RemoteException;
}
