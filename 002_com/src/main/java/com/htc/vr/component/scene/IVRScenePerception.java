/*
 * Defines a binder interface with two calls: one fetches a state-link binder and the other fetches
 * a mesh Bundle by a long ID. It is split into a Stub, a Proxy and a Default. A client passes an
 * IBinder to Stub.asInterface and gets back either the local Stub object or a Proxy. Each Proxy
 * call writes the interface token and its arguments, sends them under a transaction code, then
 * reads an exception header and the result. On the serving side, Stub.onTransact checks the token,
 * calls the abstract method, and writes the reply in the order the Proxy reads it. A static
 * default implementation, which can be set once, answers Proxy calls whenever transact returns
 * false.
 */
package com.htc.vr.component.scene;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.vr.core.IStateLink;

/**
 * IVRScenePerception is the interface used to get scene perception related
 * information.
 */
public interface IVRScenePerception extends IInterface {
    /**
     * Return the state link binder.
     * 
     * @return the state link binder
     */
    IStateLink getStateLink() throws RemoteException;

    /**
     * Return the scene mesh data by ID.
     * 
     * @param id the ID of the returned data
     * 
     * @return the scene mesh data, or null if none
     */
    Bundle getSceneMeshBuffer(long id) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IVRScenePerception {
        /**
         * Every Proxy call writes this token and onTransact checks it with enforceInterface, so
         * both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.scene.IVRScenePerception";

        /** Construct the stub and attach it to the interface. */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it, so
            // asInterface in the same process returns the Stub itself and calls skip marshalling.
            attachInterface(this, DESCRIPTOR);
        }
        
        /**
         * Cast an IBinder object into an IVRScenePerception interface,
         * generating a proxy if needed.
         */
        public static IVRScenePerception asInterface(IBinder obj) {
            if ((obj == null)) return null;
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IVRScenePerception))) {
                return ((IVRScenePerception) iin);
            }
            return new IVRScenePerception.Stub.Proxy(obj);
        }
        
        /**
         * Stub and Proxy share these transaction codes; a peer built with other numbers would
         * reach the wrong case or the default branch.
         */
        static final int TRANSACTION_getStateLink = 1;
        static final int TRANSACTION_getSceneMeshBuffer = 2;

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    // Throws SecurityException when the caller's token is not DESCRIPTOR, before
                    // the method runs.
                    data.enforceInterface(descriptor);
                    IStateLink _result = getStateLink();
                    // The no-exception header must come before the result, because the Proxy calls
                    // readException first.
                    reply.writeNoException();
                    reply.writeStrongBinder((((_result != null)) ? (_result.asBinder()) : (null)));
                    return true;
                }
                case TRANSACTION_getSceneMeshBuffer: {
                    data.enforceInterface(descriptor);
                    long _arg0 = data.readLong();
                    Bundle _result = getSceneMeshBuffer(_arg0);
                    reply.writeNoException();
                    // An int flag of 1 or 0 comes before the Bundle so the Proxy can tell a null
                    // result from an empty Bundle; the Proxy reads the flag at the same point and
                    // creates a Bundle only on a non-zero value.
                    if (_result != null) {
                        reply.writeInt(1);
                        _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                default: {
                    // Codes not listed here go to Binder.onTransact, which answers false; on the
                    // calling side that false makes the Proxy try the default implementation.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IVRScenePerception {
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
                    // transact returns false when the remote did not handle the code; only then,
                    // and only if a default was set, is the call answered locally.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getStateLink();
                    }
                    _reply.readException();
                    _result = IStateLink.Stub.asInterface(_reply.readStrongBinder());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            @Override public Bundle getSceneMeshBuffer(long id) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                Bundle _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeLong(id);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_getSceneMeshBuffer, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().getSceneMeshBuffer(id);
                    }
                    _reply.readException();
                    if ((0 != _reply.readInt())) {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
            
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
            
            public static IVRScenePerception sDefaultImpl;
        }
        
        public static boolean setDefaultImpl(IVRScenePerception impl) {
            // A second call throws even if it passes the same object; passing null leaves the
            // field unset and returns false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
        
        public static IVRScenePerception getDefaultImpl() {
            return Stub.Proxy.sDefaultImpl;
        }
    }
    
    /**
     * Returns null from every method, asBinder included, without any IPC; it can be passed to
     * setDefaultImpl.
     */
    public static class Default implements IVRScenePerception {
        @Override public IStateLink getStateLink() throws RemoteException {
            return null;
        }
        
        @Override public Bundle getSceneMeshBuffer(long id) throws RemoteException {
            return null;
        }
        
        @Override public IBinder asBinder() {
            return null;
        }
    }

}
