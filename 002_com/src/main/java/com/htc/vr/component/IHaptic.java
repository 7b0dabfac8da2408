package com.htc.vr.component;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** The haptic feature of an accessory; each call names the haptic by its path. */
public interface IHaptic extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IHaptic {
        private static final String DESCRIPTOR = "com.htc.vr.component.IHaptic";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IHaptic asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IHaptic)
                return (IHaptic)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_apply = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_apply: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    long duration = data.readLong();
                    float frequency = data.readFloat();
                    float amplitude = data.readFloat();
                    apply(path, duration, frequency, amplitude);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    String path = data.readString();
                    stop(path);
                    reply.writeNoException();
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
        private static class Proxy implements IHaptic {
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
            public void apply(String path, long duration, float frequency, float amplitude)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    data.writeLong(duration);
                    data.writeFloat(frequency);
                    data.writeFloat(amplitude);
                    mRemote.transact(TRANSACTION_apply, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    public void apply(String path, long duration, float frequency, float amplitude)
            throws RemoteException;
    public void stop(String path) throws RemoteException;
}
