/*
 * Carries two notifications across Binder, each naming an IVRCompositor by its binder; the first
 * also carries an optional Bundle. The Proxy writes the compositor's binder, or null, plus a
 * presence-flagged Bundle, sends them synchronously and checks the reply for an exception. The
 * Stub reads the binder back, turns it into an IVRCompositor through that interface's own
 * asInterface, and calls the abstract method. Both sides share only the descriptor and the
 * transaction codes.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by {@link IVRCompositorManager} when a compositor comes and goes.
 */
public interface IVRCompositorListener extends IInterface {
    void compositorAvailable(IVRCompositor compositor, Bundle info) throws RemoteException;
    void compositorUnavailable(IVRCompositor compositor) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCompositorListener {
        /**
         * Checked by enforceInterface against the token the Proxy writes first; both processes
         * must use the same string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCompositorListener";

        public Stub() {
            // Lets a same-process asInterface hand back this object, so notifications within one
            // process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCompositorListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCompositorListener)
                return (IVRCompositorListener)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_compositorAvailable = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes 1 and 2, given FIRST_CALL_TRANSACTION is 1. The Proxy and the Stub must agree on
         * them.
         */
        static final int TRANSACTION_compositorUnavailable = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_compositorAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields null when the sender passed no compositor, and
                    // asInterface then returns null too. A remote compositor arrives as a Proxy; a
                    // same-process one arrives as its own object.
                    IVRCompositor compositor = IVRCompositor.Stub.asInterface(data.readStrongBinder());
                    Bundle info = null;
                    // The Bundle is read only after its presence flag, mirroring the int the Proxy
                    // wrote, so info may be null.
                    if (data.readInt() != 0)
                        info = Bundle.CREATOR.createFromParcel(data);
                    compositorAvailable(compositor, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_compositorUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface builds a new Proxy on each call for a remote compositor. To
                    // match this one against the compositor given to compositorAvailable, compare
                    // asBinder() results rather than the wrapper objects.
                    IVRCompositor compositor = IVRCompositor.Stub.asInterface(data.readStrongBinder());
                    compositorUnavailable(compositor);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown and framework-level codes fall to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRCompositorListener {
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
            public void compositorAvailable(IVRCompositor compositor, Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the binder crosses, not the object itself; a null compositor is sent as
                    // a null binder rather than failing here.
                    _data.writeStrongBinder(compositor != null ? compositor.asBinder() : null);
                    if (info != null) {
                        _data.writeInt(1);
                        // Flag 0, since info is an argument and the caller keeps it after the
                        // call.
                        info.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Blocks until the listener's onTransact returns, so a slow listener holds up
                    // the thread that sends the notification.
                    mRemote.transact(TRANSACTION_compositorAvailable, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Both pooled parcels are released even when the call throws.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void compositorUnavailable(IVRCompositor compositor) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(compositor != null ? compositor.asBinder() : null);
                    mRemote.transact(TRANSACTION_compositorUnavailable, _data, _reply, 0);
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
