/*
 * Carries the two camera notifications between processes. A sender calls a Proxy, which sends the
 * IVRCamera as a strong binder under code 1 or 2. On the listening side, Stub.onTransact rebuilds
 * it with IVRCamera.Stub.asInterface and calls onCameraAvailable or onCameraUnavailable. Because
 * the calls are not one-way, the sender waits until the listener's handler returns.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Told by {@link IVRCameraManager} when the camera comes and goes.
 */
public interface IVRCameraListener extends IInterface {
    /**
     * The camera arrives as a binder, so the listener may receive a Proxy, the in-process
     * IVRCamera Stub, or null if the sender passed null.
     */
    void onCameraAvailable(IVRCamera camera) throws RemoteException;
    void onCameraUnavailable(IVRCamera camera) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCameraListener {
        /**
         * Must match the string the sending side writes, or enforceInterface rejects each
         * notification.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCameraListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCameraListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCameraListener)
                return (IVRCameraListener)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_onCameraAvailable = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes 1 and 2, since FIRST_CALL_TRANSACTION is 1.
         */
        static final int TRANSACTION_onCameraUnavailable = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onCameraAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // asInterface maps a null binder to null and a same-process binder to the
                    // local object, so the handler sees whichever of the three the binder yields.
                    IVRCamera camera = IVRCamera.Stub.asInterface(data.readStrongBinder());
                    onCameraAvailable(camera);
                    // Written only after the handler returns, so the sender's transact stays
                    // blocked for as long as the handler runs.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onCameraUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRCamera camera = IVRCamera.Stub.asInterface(data.readStrongBinder());
                    onCameraUnavailable(camera);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRCameraListener {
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
            public void onCameraAvailable(IVRCamera camera) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null camera goes out as a null binder rather than failing on asBinder.
                    _data.writeStrongBinder(camera != null ? camera.asBinder() : null);
                    // Flags 0 make this a blocking, two-way call, so an exception in the listener
                    // comes back to the caller through readException.
                    mRemote.transact(TRANSACTION_onCameraAvailable, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onCameraUnavailable(IVRCamera camera) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(camera != null ? camera.asBinder() : null);
                    mRemote.transact(TRANSACTION_onCameraUnavailable, _data, _reply, 0);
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
