/*
 * Binder interface with a single call that returns a state-link binder, built as a Stub, a Proxy
 * and a Default in the same pattern as the scene perception interface. Stub.asInterface returns
 * the local Stub when the binder belongs to this process, and otherwise a Proxy that marshals the
 * call. On the serving side, onTransact checks the token and writes an exception header followed
 * by the result binder. When transact returns false, the Proxy uses a process-wide default set
 * through setDefaultImpl.
 */
package com.htc.vr.component.scene;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.vr.core.IStateLink;

/**
 * IVRSpatialAnchor is the interface used to query spatial anchor related
 * information.
 */
public interface IVRSpatialAnchor extends IInterface {
    /**
     * Return the state link binder used to query spatial anchor related
     * information.
     *
     * @return the state link binder
     */
    IStateLink getStateLink() throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IVRSpatialAnchor {
        /**
         * Must match the string the remote Stub checks; it is also the reply to
         * INTERFACE_TRANSACTION.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.scene.IVRSpatialAnchor";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IVRSpatialAnchor interface,
         * generating a proxy if needed.
         */
        public static IVRSpatialAnchor asInterface(IBinder obj) {
            if ((obj == null)) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRSpatialAnchor))) {
                return ((IVRSpatialAnchor) iin);
            }
            return new IVRSpatialAnchor.Stub.Proxy(obj);
        }
        
        /**
         * The only code this Stub handles besides INTERFACE_TRANSACTION; every other code falls
         * through to Binder.onTransact.
         */
        static final int TRANSACTION_getStateLink = 1;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    // Rejects with SecurityException any parcel whose token is not DESCRIPTOR.
                    data.enforceInterface(descriptor);
                    IStateLink _result = getStateLink();
                    reply.writeNoException();
                    // asBinder is called only for a non-null result, so a null link travels as a
                    // null binder.
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVRSpatialAnchor {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }
            
            @Override public IBinder asBinder() {
                return mRemote;
            }
            
            @Override public IStateLink getStateLink() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                IStateLink _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getStateLink, _data, _reply, 0);
                    // A false status means the remote did not handle the code; the default
                    // implementation, if one is set, answers instead.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getStateLink();
                    }
                    // Rethrows any exception the server wrote into the header before the binder is
                    // read.
                    _reply.readException();
                    _result = IStateLink.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    // Runs on every exit, including the early return through the default
                    // implementation.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            public static IVRSpatialAnchor sDefaultImpl;
        }
        
        public static boolean setDefaultImpl(IVRSpatialAnchor impl) {
            // Only one default can be set per process, and this check runs before the null test,
            // so even setDefaultImpl(null) throws once a default exists.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        public static IVRSpatialAnchor getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    
    public static class Default implements IVRSpatialAnchor {
        /**
         * Answers with null without any IPC.
         */
        @Override public IStateLink getStateLink() throws RemoteException {
            return null;
        }
        
        @Override public IBinder asBinder() {
            return null;
        }
    }

}
