/*
 * Carries seven lip expression service operations between processes over Binder. A caller obtains
 * an IVRLipExpManager from Stub.asInterface. Inside the service's own process that is the Stub
 * object itself; elsewhere it is a Proxy that packs each call's arguments into a Parcel, sends
 * them under a fixed transaction code and unpacks the reply. On the service side, Stub.onTransact
 * reads the same layout back, calls the abstract method the service implements and writes the
 * result. When the remote side does not handle a transaction, Proxy falls back to a process-wide
 * default implementation installed once through setDefaultImpl, and Default supplies one that does
 * nothing.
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
 * The IVRLipExpManager interface passes commands to the lip expression service
 * over Binder and hands out links to follow the service's state.
 */
public interface IVRLipExpManager extends IInterface {
    /**
     * Service-side base: a service extends it and implements the seven operations, and Binder
     * delivers incoming calls to onTransact.
     */
    abstract class Stub extends Binder implements IVRLipExpManager {
        /**
         * Interface token written first by every proxied call and checked by enforceInterface on
         * receipt, so both sides must use the same string; attachInterface also registers the
         * local object under it.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRLipExpManager";

        public Stub() {
            // Registering here is what lets queryLocalInterface in asInterface find this object
            // when caller and service share a process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out. A binder whose local interface is an IVRLipExpManager is
         * returned as is, so in-process calls skip parceling entirely; any other binder is wrapped
         * in a new Proxy on every call.
         */
        public static IVRLipExpManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRLipExpManager)
                return (IVRLipExpManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes run from FIRST_CALL_TRANSACTION upward, one per operation. Proxy and onTransact
         * must agree on every value, so renumbering or inserting a code in the middle makes
         * callers using the old values reach the wrong method.
         */
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getEventLink = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION +  4);
        static final int TRANSACTION_getVersion = (IBinder.FIRST_CALL_TRANSACTION +  5);
        static final int TRANSACTION_getInfoFromMgr = (IBinder.FIRST_CALL_TRANSACTION +  6);

        /**
         * Decodes one incoming call. Each case checks the token first, then reads arguments in
         * exactly the order Proxy wrote them: the client binder, then for a Bundle argument an int
         * marker (0 for null, nonzero for present) followed by the Bundle. Results are written
         * after writeNoException so that Proxy's readException meets the header first; codes not
         * listed here go to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // Answers a descriptor query with the interface name; no token is checked for this
                // code.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle params = null;
                    // A zero marker means the caller passed null, so params stays null instead of
                    // the stub reading a Bundle that was never written.
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);

                    boolean ret = start(reqObjBinder, params);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 for true and 0 for false; Proxy treats any
                    // nonzero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();

                    stop(reqObjBinder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getEventLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    IEventLink ret = getEventLink(reqObjBinder);
                    reply.writeNoException();
                    // A null link is sent as a null binder, so the caller can tell that no link
                    // was given.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle ret = getSharedMemory(reqObjBinder);
                    reply.writeNoException();
                    // Same presence marker as for arguments: 1 followed by the Bundle, or only 0
                    // when the service returned null.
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
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder reqObjBinder = data.readStrongBinder();
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    IStateLink ret = getStateLink(reqObjBinder, params);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    // getVersion reads no client binder or Bundle, only the token, and replies
                    // with a bare int that has no presence marker.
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
                    // Same wire layout as getStateLink in both directions, and it also answers
                    // with a state link binder; only the transaction code differs.
                    IStateLink ret = getInfoFromMgr(reqObjBinder, params);
                    reply.writeNoException();
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that forwards each call to mRemote as one synchronous
         * transaction and holds no state besides that binder.
         */
        private static class Proxy implements IVRLipExpManager {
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

            /**
             * Request the service to start
             *
             * @param reqObjBinder The client's binder
             * @param params Nullable parameters to define behavior
             */
            public boolean start(IBinder reqObjBinder, Bundle params) throws RemoteException {
                // Both parcels come from the Parcel pool and are handed back by recycle in
                // finally, which runs on the normal path, on the default-implementation path and
                // when an exception escapes.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean ret = false;
                try {
                    // The token must come before any argument because enforceInterface in
                    // onTransact reads it first.
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    // The presence marker lets a null params cross; the stub reads it before
                    // deciding whether to unpack a Bundle.
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);

                    // With flags 0 the call blocks until the service answers. transact returns
                    // false when the remote side did not handle the code, and only then, if a
                    // default implementation is set, is the call served locally instead.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_start, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().start(reqObjBinder, params);
                    // readException rethrows an exception the service reported and must run before
                    // the result is read, because the stub wrote its header first; a reply of
                    // header then 1 gives true, header then 0 gives false.
                    reply.readException();
                    ret = (reply.readInt() != 0);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return ret;
            }

            /**
             * Stop service
             *
             * @param reqObjBinder request binder
             */
            public void stop(IBinder reqObjBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    // stop has no result, so after the exception header the reply carries nothing
                    // further.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null) {
                        getDefaultImpl().stop(reqObjBinder);
                        return;
                    }
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Get the EventLink for this client
             *
             * @param reqObjBinder The client's binder
             * @return EventLink {@link IEventLink}
             */
            public IEventLink getEventLink(IBinder reqObjBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IEventLink link = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    // Only the token and the client binder are sent; the reply carries the
                    // exception header and then the link's binder.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getEventLink, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getEventLink(reqObjBinder);
                    reply.readException();
                    link = IEventLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return link;
            }

            /**
             * Get SharedMemory to share data between service and client
             *
             * @param reqObjBinder The client's binder
             * @return Bundle contains datas share between two process, or null
             */
            public Bundle getSharedMemory(IBinder reqObjBinder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle memories = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getSharedMemory(reqObjBinder);
                    reply.readException();
                    // A nonzero marker means the service returned a Bundle; otherwise memories
                    // stays null.
                    if(reply.readInt() != 0)
                        memories = Bundle.CREATOR.createFromParcel(reply);
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return memories;
            }

            /**
             * Get StateLink from service
             *
             * @param reqObjBinder The client's binder
             * @param params Nullable parameters
             * @return StateLink {@link IStateLink}
             */
            public IStateLink getStateLink(IBinder reqObjBinder, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IStateLink link = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);

                    // Same send, fallback and read sequence as getEventLink, plus the params
                    // marker and Bundle between binder and call.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getStateLink, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getStateLink(reqObjBinder, params);
                    reply.readException();
                    link = IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return link;
            }

            /**
             *  Get current version
             *
             *  @return version
             */
            public int getVersion() throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                int result = 0;

                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Only the token is sent, matching the stub's case, which reads nothing else.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getVersion, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getVersion();
                    reply.readException();
                    result = reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
                return  result;
            }

            /**
             * Get mgr's StateLink from service
             *
             * @param reqObjBinder The client's binder
             * @param params Nullable parameters
             * @return StateLink
             */
            public IStateLink getInfoFromMgr(IBinder reqObjBinder, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                IStateLink link = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    data.writeStrongBinder(reqObjBinder);
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);

                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getInfoFromMgr, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getInfoFromMgr(reqObjBinder, params);
                    reply.readException();
                    link = IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }

                return link;
            }

            /**
             * Fallback shared by every Proxy in the process; setDefaultImpl writes it at most
             * once.
             */
            public static IVRLipExpManager sDefaultImpl;
        }

        /**
         * Installs the fallback once. Once one is stored, any further call throws
         * IllegalStateException whatever its argument; passing null stores nothing and returns
         * false, so a later non-null call still succeeds.
         */
        public static boolean setDefaultImpl(IVRLipExpManager impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Read by each Proxy method whenever transact returns false, to decide whether to replay
         * the call locally.
         */
        public static IVRLipExpManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /** Operations served through {@link Stub}. */
    public boolean start(IBinder reqObjBinder, Bundle params) throws RemoteException;
    /**
     * In every operation that takes one, reqObjBinder is sent as a strong binder ahead of any
     * Bundle, so the service receives the caller's own binder object.
     */
    public void stop(IBinder reqObjBinder) throws RemoteException;
    public IEventLink getEventLink(IBinder reqObjBinder) throws RemoteException;
    public Bundle getSharedMemory(IBinder reqObjBinder) throws RemoteException;
    public IStateLink getStateLink(IBinder reqObjBinder, Bundle params) throws RemoteException;
    public int getVersion() throws RemoteException;
    public IStateLink getInfoFromMgr(IBinder reqObjBinder, Bundle params) throws RemoteException;

    /**
     * Inert implementation: false for start, 0 for getVersion, null for every object result and
     * nothing for stop. Installed through setDefaultImpl, it makes unhandled transactions yield
     * these empty results.
     */
    class Default implements IVRLipExpManager {
        @Override
        public boolean start(IBinder reqObjBinder, Bundle params) throws RemoteException {
            return false;
        }
        @Override
        public void stop(IBinder reqObjBinder) throws RemoteException {
        }
        @Override
        public IEventLink getEventLink(IBinder reqObjBinder) throws RemoteException {
            return null;
        }
        @Override
        public Bundle getSharedMemory(IBinder reqObjBinder) throws RemoteException {
            return null;
        }
        @Override
        public IStateLink getStateLink(IBinder reqObjBinder, Bundle params) throws RemoteException {
            return null;
        }
        @Override
        public int getVersion() throws RemoteException {
            return 0;
        }
        @Override
        public IStateLink getInfoFromMgr(IBinder reqObjBinder, Bundle params) throws RemoteException {
            return null;
        }
        @Override
        public IBinder asBinder() {
            // No binder backs this object, so asBinder gives null.
            return null;
        }
    }
}
