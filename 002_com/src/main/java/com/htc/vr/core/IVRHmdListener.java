/*
 * Defines a callback interface whose two notifications each carry a headset object, with the Stub
 * and Proxy that carry those notifications across processes. An implementer subclasses Stub and
 * hands it out as a binder; the other side wraps that binder with asInterface and calls the Proxy
 * methods, which transact and block until the listener's Stub has run the matching method and
 * replied. The IVRHmd argument travels as a binder, so the listener receives either the sender's
 * own object when both share a process, or a proxy to it.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.htc.vr.component.IVRHmd;

/**
 * Told by {@link IVRHmdManager} when a headset comes and goes.
 */
public interface IVRHmdListener extends IInterface {
    /**
     * hmd may be null: the Proxy writes a null binder and the Stub's asInterface passes null on.
     */
    void onHmdAvailable(IVRHmd hmd) throws RemoteException;
    void onHmdUnavailable(IVRHmd hmd) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRHmdListener {
        /**
         * Must match on both ends; it is the token checked by enforceInterface and the key for
         * local lookup.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRHmdListener";

        public Stub() {
            // Lets asInterface find this object in the same process and skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRHmdListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRHmdListener)
                return (IVRHmdListener)iface;

            // Each call wraps the binder in a new Proxy object.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_onHmdAvailable = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes are 1 for onHmdAvailable and 2 for onHmdUnavailable; the Proxy sends the same
         * numbers.
         */
        static final int TRANSACTION_onHmdUnavailable = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onHmdAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // Rebuilds the headset from its binder: the original object in the same
                    // process, a proxy otherwise, and null for null.
                    IVRHmd hmd = IVRHmd.Stub.asInterface(data.readStrongBinder());
                    onHmdAvailable(hmd);
                    // The notification returns nothing, so the reply only tells the sender that no
                    // exception occurred.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onHmdUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRHmd hmd = IVRHmd.Stub.asInterface(data.readStrongBinder());
                    onHmdUnavailable(hmd);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Unknown codes fall to Binder's handler, which returns false for them.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRHmdListener {
            /**
             * Binder of the listener; both notifications transact on it.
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
            public void onHmdAvailable(IVRHmd hmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The headset is sent as its binder, not copied, so the listener can call back
                    // into it.
                    _data.writeStrongBinder(hmd != null ? hmd.asBinder() : null);
                    // Synchronous: the sender waits until the listener's method returns, and
                    // readException rethrows any exception the listener side wrote into the reply.
                    mRemote.transact(TRANSACTION_onHmdAvailable, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onHmdUnavailable(IVRHmd hmd) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(hmd != null ? hmd.asBinder() : null);
                    // Same layout as onHmdAvailable; only the code differs.
                    mRemote.transact(TRANSACTION_onHmdUnavailable, _data, _reply, 0);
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
