/*
 * Defines the Binder calls a client uses to hand a parameter Bundle to the pass-through overlay:
 * setParameter returns nothing, and setParameterV2 returns a Bundle. Stub is the service-side
 * base. asInterface wraps a remote binder in Proxy, Proxy writes each call into a Parcel and
 * transacts it, and onTransact reads it back, calls the subclass and writes the result. Both sides
 * share one wire layout: the interface token, then a 0/1 presence flag before each nullable
 * Bundle, read in the order it was written.
 */
package com.htc.vr.sdk.overlay;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * The pass-through overlay's entry, registered with the overlay service manager and fetched back by
 * the VR activity to forward pass-through requests.
 */
public interface IVRPassThroughOverlayApi extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVRPassThroughOverlayApi {
        /**
         * Token that enforceInterface checks on every call; if client and service disagree on it,
         * enforceInterface throws SecurityException instead of reading arguments.
         */
        private static final String DESCRIPTOR = "com.htc.vr.sdk.overlay.IVRPassThroughOverlayApi";

        public Stub() {
            // Registering under DESCRIPTOR lets queryLocalInterface find this object in its own
            // process, so asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVRPassThroughOverlayApi asInterface(IBinder obj) {
            if (obj == null) return null;
            // For a binder from another process this returns null, so control falls through to the
            // Proxy.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRPassThroughOverlayApi)
                return (IVRPassThroughOverlayApi)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_setParameter = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so setParameter travels as code 1 and setParameterV2 as
         * code 2.
         */
        static final int TRANSACTION_setParameterV2 = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setParameter: {
                    // The token is the first thing the Proxy wrote, so it must be consumed before
                    // the presence flag.
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    // A 0 flag means the caller passed null, and the implementation receives null.
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    setParameter(params);
                    // The status header goes first because the Proxy's readException consumes it
                    // before anything else.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setParameterV2: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle params = null;
                    if (data.readInt() != 0)
                        params = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = setParameterV2(params);
                    reply.writeNoException();
                    // A null result crosses as a single 0, which the Proxy turns back into null.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    // Lets Binder handle its own codes and report any other code as unhandled.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVRPassThroughOverlayApi {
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
            public void setParameter(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // Flags 0 make the call synchronous, so transact blocks until the Stub has
                    // written the reply.
                    mRemote.transact(TRANSACTION_setParameter, data, reply, 0);
                    // Rethrows here any exception the service reported in the status header.
                    reply.readException();
                }
                finally {
                    // Both parcels come from a pool and go back in finally, even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle setParameterV2(Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_setParameterV2, data, reply, 0);
                    reply.readException();
                    // The flag follows the status header; 0 means the service returned null.
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void setParameter(Bundle params) throws RemoteException;
    public Bundle setParameterV2(Bundle params) throws RemoteException;
}
