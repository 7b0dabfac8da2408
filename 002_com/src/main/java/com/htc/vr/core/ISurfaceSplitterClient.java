package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client of a {@link ISurfaceSplitter}: told 1001 when a new frame is ready.
 */
public interface ISurfaceSplitterClient extends IInterface {
    void send(int what, int arg, Bundle data) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements ISurfaceSplitterClient {
        private static final String DESCRIPTOR = "com.htc.vr.core.ISurfaceSplitterClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static ISurfaceSplitterClient asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof ISurfaceSplitterClient)
                return (ISurfaceSplitterClient)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_send = (IBinder.FIRST_CALL_TRANSACTION);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_send: {
                    data.enforceInterface(DESCRIPTOR);
                    int what = data.readInt();
                    int arg = data.readInt();
                    Bundle dataArg = null;
                    if (data.readInt() != 0)
                        dataArg = Bundle.CREATOR.createFromParcel(data);
                    send(what, arg, dataArg);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements ISurfaceSplitterClient {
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
            public void send(int what, int arg, Bundle data) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(what);
                    _data.writeInt(arg);
                    if (data != null) {
                        _data.writeInt(1);
                        data.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_send, _data, null, IBinder.FLAG_ONEWAY);
                }
                finally {
                    _data.recycle();
                }
            }
        }
    }
}
