/*
 * Declares a Binder interface with a single call, set, that sends one string and returns a
 * boolean, with a Stub for the service side and a Proxy for the client side. asInterface returns
 * the local object or a new Proxy the same way as for the other display property interface, but
 * under this interface's own descriptor. The Proxy writes the token and the string, transacts, and
 * decodes the reply, falling back to a default implementation, settable once per process, when
 * transact returns false.
 */
package com.htc.vr.sdk.pluginkit;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDisplayPropertyService_api1 extends IInterface {

    public static abstract class Stub extends Binder implements IDisplayPropertyService_api1 {
        private static final String DESCRIPTOR = "com.htc.vr.sdk.pluginkit.IDisplayPropertyService_api1";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.htc.vr.sdk.pluginkit.IDisplayPropertyService_api1 interface, generating a
         * proxy if needed.
         */
        public static IDisplayPropertyService_api1 asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDisplayPropertyService_api1))) {
                return ((IDisplayPropertyService_api1) iin);
            }
            return new IDisplayPropertyService_api1.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(descriptor);
                    return true;
                }
                // The boolean result travels as an int: 1 for true and 0 for false.
                case TRANSACTION_set: {
                    data.enforceInterface(descriptor);
                    java.lang.String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.set(_arg0);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements IDisplayPropertyService_api1 {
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
            public boolean set(String cxt) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null string can be written and is read back as null by readString on the
                    // service side.
                    _data.writeString(cxt);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_set, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().set(cxt);
                    }
                    _reply.readException();
                    // Any nonzero int counts as true, matching the 1 or 0 the Stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                // Returned after the finally block has recycled both parcels; the fallback path
                // returns earlier and never assigns the result.
                return _result;
            }

            public static IDisplayPropertyService_api1 sDefaultImpl;
        }

        public static boolean setDefaultImpl(IDisplayPropertyService_api1 impl) {
            // Allows one default implementation per process; a second call after a non-null one
            // was stored throws, and null is refused with false.
            if (Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IDisplayPropertyService_api1 getDefaultImpl() {
            return IDisplayPropertyService_api1.Stub.Proxy.sDefaultImpl;
        }

        /**
         * The only code this interface handles; any other code goes to Binder's default
         * onTransact.
         */
        static final int TRANSACTION_set = (FIRST_CALL_TRANSACTION + 0);
    }


    boolean set(String property) throws RemoteException;

    /**
     * Makes set always return false and has no backing binder, so asBinder returns null.
     */
    public static class Default implements IDisplayPropertyService_api1 {
        @Override
        public boolean set(String property) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
