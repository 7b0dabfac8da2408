/*
 * Carries four calls across Binder that hand a compositor or a listener to the object implementing
 * this interface; the first also passes an optional Bundle. Each Proxy method writes the interface
 * token, the object's binder and, where present, a flagged Bundle, then blocks on transact and
 * rethrows any exception from the reply. The Stub reverses this, turning each binder back into an
 * interface with IVRCompositor.Stub.asInterface or IVRCompositorListener.Stub.asInterface before
 * calling the abstract method. The four operations have separate codes; any record kept between
 * register and unregister, or subscribe and unsubscribe, belongs to the implementing class.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Registry of compositors: a compositor registers with its info, and subscribed listeners are told
 * when one comes and goes.
 */
public interface IVRCompositorManager extends IInterface {
    void registerCompositor(IVRCompositor compositor, Bundle info) throws RemoteException;
    void unregisterCompositor(IVRCompositor compositor) throws RemoteException;
    void subscribeListener(IVRCompositorListener listener) throws RemoteException;
    void unsubscribeListener(IVRCompositorListener listener) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCompositorManager {
        /**
         * Must match the token every Proxy writes; enforceInterface rejects a request carrying any
         * other string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCompositorManager";

        public Stub() {
            // Registering the descriptor is what lets asInterface return this object unwrapped for
            // callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCompositorManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCompositorManager)
                return (IVRCompositorManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_registerCompositor = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_unregisterCompositor = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_subscribeListener = (IBinder.FIRST_CALL_TRANSACTION + 2);
        /**
         * Numbered 1 to 4 in declaration order. The Proxy and the Stub read the same constants, so
         * both ends stay in step only when built from the same definition.
         */
        static final int TRANSACTION_unsubscribeListener = (IBinder.FIRST_CALL_TRANSACTION + 3);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCompositor: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder gives a null compositor. A remote one gives a fresh Proxy, and
                    // a same-process one gives the local object.
                    IVRCompositor compositor = IVRCompositor.Stub.asInterface(data.readStrongBinder());
                    Bundle info = null;
                    // info is parceled only when its flag is nonzero, so registerCompositor may
                    // receive null.
                    if (data.readInt() != 0)
                        info = Bundle.CREATOR.createFromParcel(data);
                    registerCompositor(compositor, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCompositor: {
                    data.enforceInterface(DESCRIPTOR);
                    // For a remote compositor this is a different Proxy from the one given to
                    // registerCompositor. Matching the two needs an asBinder() comparison, not
                    // object identity.
                    IVRCompositor compositor = IVRCompositor.Stub.asInterface(data.readStrongBinder());
                    unregisterCompositor(compositor);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_subscribeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // When the listener lives in another process, the implementation receives a
                    // Proxy, and its calls go back across Binder to the subscriber.
                    IVRCompositorListener listener = IVRCompositorListener.Stub.asInterface(data.readStrongBinder());
                    subscribeListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unsubscribeListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A new wrapper is made here as well, so finding the subscribed listener again
                    // means comparing binders.
                    IVRCompositorListener listener = IVRCompositorListener.Stub.asInterface(data.readStrongBinder());
                    unsubscribeListener(listener);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes not declared above are left to Binder.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRCompositorManager {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Gives the remote binder, so this Proxy can be passed on in another call and
                // still name the same implementing object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerCompositor(IVRCompositor compositor, Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null compositor becomes a null binder on the wire, which the Stub turns
                    // back into null.
                    _data.writeStrongBinder(compositor != null ? compositor.asBinder() : null);
                    if (info != null) {
                        _data.writeInt(1);
                        // Written with flag 0, because info is an argument rather than a result.
                        info.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Synchronous: the caller waits for the implementation's onTransact to finish.
                    mRemote.transact(TRANSACTION_registerCompositor, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // The parcels return to the pool in every outcome, including an exception from
                    // transact.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCompositor(IVRCompositor compositor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(compositor != null ? compositor.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCompositor, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void subscribeListener(IVRCompositorListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Passing the listener's binder rather than a copy is what lets the receiving
                    // side call back into the subscriber's process.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_subscribeListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unsubscribeListener(IVRCompositorListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder, so the implementation receives
                    // null.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unsubscribeListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
