package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Client registered with a remote MR cast provider: hands it the shared memory the client writes.
 */
public interface IRemoteMRCastProviderClient extends IInterface {
    Bundle getSharedMemory() throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IRemoteMRCastProviderClient {
        private static final String DESCRIPTOR = "com.htc.vr.core.IRemoteMRCastProviderClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IRemoteMRCastProviderClient asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IRemoteMRCastProviderClient)
                return (IRemoteMRCastProviderClient)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getSharedMemory();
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
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IRemoteMRCastProviderClient {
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
            public Bundle getSharedMemory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
