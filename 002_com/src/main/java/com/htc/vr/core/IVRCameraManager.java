/*
 * Carries listener registration between processes. A Proxy sends the IVRCameraListener as a strong
 * binder, under code 1 to register or code 2 to unregister. On the service side, Stub.onTransact
 * rebuilds it with IVRCameraListener.Stub.asInterface and calls the matching method. Neither call
 * returns a value; the reply carries only the exception header.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reports the camera to a registered {@link IVRCameraListener}.
 */
public interface IVRCameraManager extends IInterface {
    /**
     * The listener crosses as its binder, so a service in another process receives a Proxy onto
     * the listener's Stub.
     */
    void registerCameraListener(IVRCameraListener listener) throws RemoteException;
    /**
     * asInterface builds a new Proxy for each call, so the listener received here is not the same
     * object that registerCameraListener received. Only their asBinder values identify one
     * listener.
     */
    void unregisterCameraListener(IVRCameraListener listener) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCameraManager {
        /**
         * Must be identical on both ends, or enforceInterface rejects both calls.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCameraManager";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCameraManager asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCameraManager)
                return (IVRCameraManager)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_registerCameraListener = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes 1 and 2, since FIRST_CALL_TRANSACTION is 1.
         */
        static final int TRANSACTION_unregisterCameraListener = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_registerCameraListener: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder yields a null listener, which is passed to the implementation
                    // as it is.
                    IVRCameraListener listener = IVRCameraListener.Stub.asInterface(data.readStrongBinder());
                    registerCameraListener(listener);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterCameraListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRCameraListener listener = IVRCameraListener.Stub.asInterface(data.readStrongBinder());
                    unregisterCameraListener(listener);
                    // Written after the implementation returns, so the caller's transact waits for
                    // unregistration to finish.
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
        private static class Proxy implements IVRCameraManager {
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
            public void registerCameraListener(IVRCameraListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener goes out as a null binder.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    // Flags 0 make this a blocking call, so the caller resumes only once the
                    // service has handled the registration.
                    mRemote.transact(TRANSACTION_registerCameraListener, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCameraListener(IVRCameraListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Sends the listener's own binder, the same value the service can compare
                    // against the one received at registration.
                    _data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterCameraListener, _data, _reply, 0);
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
