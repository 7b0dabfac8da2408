/*
 * Carries three operations, setParameter with an optional Bundle, show and hide, across a binder
 * between a calling process and the process that implements them. The Proxy packs each call into a
 * Parcel, interface token first and then the arguments, and sends it under that operation's
 * transaction code. The Stub's onTransact checks the token, unpacks the arguments in the same
 * order, calls the subclass method and writes an exception-free reply. asInterface decides which
 * side a caller talks to, so both ends depend only on the shared DESCRIPTOR and code numbers.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * What the camera overlay service hands out from onBind: set the see-through parameters, show and
 * hide.
 */
public interface IVROverlayCameraApi extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVROverlayCameraApi {
        /**
         * Sent first in every Proxy parcel and checked by enforceInterface on arrival, so the
         * string must be identical on both ends or each call is refused with an exception.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVROverlayCameraApi";

        public Stub() {
            // Attaching the descriptor makes queryLocalInterface on this binder return this
            // object, which is how asInterface recognises a caller in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVROverlayCameraApi asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            // A caller in the same process gets the Stub itself, so calls run directly on the
            // calling thread without parceling, and setParameter receives the caller's own Bundle
            // object.
            if (iface != null && iface instanceof IVROverlayCameraApi)
                return (IVROverlayCameraApi)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so setParameter travels as code 1, show as 2 and hide as 3.
         */
        static final int TRANSACTION_show = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_hide = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setParameter: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle parameter = null;
                    // A leading int says whether a Bundle follows: 0 leaves parameter null and any
                    // other value unparcels one, mirroring the flag the Proxy writes.
                    if (data.readInt() != 0)
                        parameter = Bundle.CREATOR.createFromParcel(data);
                    setParameter(parameter);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_show: {
                    data.enforceInterface(DESCRIPTOR);
                    show();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_hide: {
                    data.enforceInterface(DESCRIPTOR);
                    hide();
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Other codes go to Binder.onTransact, which serves the framework's own codes
                    // and returns false for unknown ones.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVROverlayCameraApi {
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
            public void setParameter(Bundle parameter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle is sent as the lone int 0, so the Stub passes null through
                    // instead of reading a Bundle that is not there.
                    if (parameter != null) {
                        data.writeInt(1);
                        parameter.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // Flags 0 makes a blocking two-way call: this thread waits until the remote
                    // onTransact has filled reply.
                    mRemote.transact(TRANSACTION_setParameter, data, reply, 0);
                    // Rethrows any exception the remote side recorded in reply; after
                    // writeNoException it returns without effect.
                    reply.readException();
                }
                finally {
                    // Recycling in finally returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void show() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_show, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void hide() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_hide, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void setParameter(Bundle parameter) throws RemoteException;
    public void show() throws RemoteException;
    public void hide() throws RemoteException;
}
