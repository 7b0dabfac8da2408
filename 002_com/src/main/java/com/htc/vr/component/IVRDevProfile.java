package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/** The device profile service. load returns the profile as a Bundle, or null. */
public interface IVRDevProfile extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVRDevProfile {
        private static final String DESCRIPTOR = "com.htc.vr.component.IVRDevProfile";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVRDevProfile asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRDevProfile)
                return (IVRDevProfile)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_load = (IBinder.FIRST_CALL_TRANSACTION);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_load: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = load();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVRDevProfile {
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
            public Bundle load() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_load, data, reply, 0);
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
        }
    }

    public Bundle load() throws RemoteException;
}
