/*
 * Defines the Binder channel through which a device client is reached. getSharedMemory and call
 * are synchronous request–reply transactions, while notify is sent one way and gets no reply.
 * Stub.asInterface hands callers either the local Stub or a Proxy that writes each call's token,
 * strings and optional Bundle into a Parcel. Stub.onTransact reads them back in the same order and
 * invokes the abstract method. A process-wide default implementation, set once through
 * setDefaultImpl, answers calls whose transaction the remote side did not handle.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVRNotifyDeviceClient extends IInterface {
    abstract class Stub extends Binder implements IVRNotifyDeviceClient {
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRNotifyDeviceClient";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local Stub when the binder lives in this process, so no parceling happens;
         * any other non-null binder gets a new Proxy, and null gives null.
         */
        public static IVRNotifyDeviceClient asInterface(IBinder obj) {
            if (obj == null)return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRNotifyDeviceClient)
                return (IVRNotifyDeviceClient)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in the order getSharedMemory, call, notify;
         * Proxy and onTransact must use the same values.
         */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Each case checks the token first, then reads arguments in the order Proxy wrote them.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);

                    Bundle sharedMemory = getSharedMemory();
                    reply.writeNoException();
                    if(sharedMemory != null) {
                        reply.writeInt(1); // sharedMemory not null
                        sharedMemory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else{
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);

                    // Both strings are read before the Bundle marker, matching the order in which
                    // Proxy.call writes them; swapping the reads would hand each value to the
                    // other parameter.
                    String api_name = data.readString();
                    String method_name = data.readString();
                    Bundle inputBundle = null;
                    if (data.readInt() != 0)
                        inputBundle = Bundle.CREATOR.createFromParcel(data);

                    Bundle retBundle = call(api_name, method_name, inputBundle);
                    reply.writeNoException();                // no exception header
                    if(retBundle != null) {
                        reply.writeInt(1); // retBundle not null
                        retBundle.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else{
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_notify: {
                    data.enforceInterface(DESCRIPTOR);

                    String api_name = data.readString();
                    String method_msg = data.readString();
                    Bundle inputBundle = null;
                    if (data.readInt() != 0)
                        inputBundle = Bundle.CREATOR.createFromParcel(data);

                    // Nothing is written to reply, because the one-way sender passes no reply
                    // parcel and never reads one.
                    notify(api_name, method_msg, inputBundle);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IVRNotifyDeviceClient {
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

            /**
             * get shared memory from the remote side
             *
             * @return Bundle, or null
             */
            public Bundle getSharedMemory() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle output = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());
                    // Only the token goes out; the reply holds the exception header, then a 1 or 0
                    // marker and, after a 1, the Bundle.
                    boolean isSendSuccess = mRemote.transact(TRANSACTION_getSharedMemory, data, reply, 0);
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().getSharedMemory();
                    reply.readException();
                    if (reply.readInt() != 0)
                        output = Bundle.CREATOR.createFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return output;
            }

            /**
             * call a method on the remote side and wait for its result
             *
             * @param api_name API name
             * @param method_name method name
             * @param input parameters, may be null
             *
             * @return Bundle, or null
             */
            public Bundle call(String api_name, String method_name, Bundle input) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Bundle output = null;
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(api_name);
                    data.writeString(method_name);

                    // Marker 0 tells the stub not to read a Bundle, so a null input arrives as
                    // null on the other side.
                    if (input == null)
                        data.writeInt(0);
                    else {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    }

                    boolean isSendSuccess = mRemote.transact(TRANSACTION_call, data, reply, 0);
                    // Replays the call on the default implementation only when the remote side
                    // left the code unhandled and a default is set.
                    if (!isSendSuccess && getDefaultImpl() != null)
                        return getDefaultImpl().call(api_name, method_name, input);

                    reply.readException();        // rethrows an exception from the remote side
                    if(reply.readInt() != 0)
                        output = Bundle.CREATOR.createFromParcel(reply);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return output;
            }

            /**
             * send a one-way message to the remote side; does not wait for a reply
             *
             * @param api_name API name
             * @param msg_desc message description/type
             * @param input parameters, may be null
             */
            public void notify(String api_name, String msg_desc, Bundle input) throws RemoteException {
                // Only a data parcel is needed: the one-way transaction below passes null as reply
                // and returns without waiting for the receiver to run notify.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(getInterfaceDescriptor());

                    data.writeString(api_name);
                    data.writeString(msg_desc);

                    if (input == null)
                        data.writeInt(0);
                    else {
                        data.writeInt(1);
                        input.writeToParcel(data, 0);
                    }

                    boolean isSendSuccess = mRemote.transact(TRANSACTION_notify, data, null, IBinder.FLAG_ONEWAY);
                    // The call ends here when the send succeeded or no default implementation
                    // exists; only a failed send with a default set is repeated locally.
                    if (isSendSuccess || getDefaultImpl() == null)
                        return;
                    getDefaultImpl().notify(api_name, msg_desc, input);
                } finally {
                    // Recycled in every case, including after the local replay or an exception.
                    data.recycle();
                }
            }
            /**
             * Fallback shared by every Proxy in the process; setDefaultImpl writes it at most
             * once.
             */
            public static IVRNotifyDeviceClient sDefaultImpl;
        }

        /**
         * Stores a non-null fallback once and returns true. A null argument returns false and
         * leaves the slot open, and any call after one is stored throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IVRNotifyDeviceClient impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            else if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVRNotifyDeviceClient getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    public Bundle getSharedMemory()  throws RemoteException;
    public Bundle call(String api_name, String method_name, Bundle inputBundle) throws RemoteException;
    /**
     * The second string is named method_name here but msg_desc in Proxy.notify; both carry the
     * same value in the same position.
     */
    public void notify(String api_name, String method_name, Bundle inputBundle) throws RemoteException;

    /**
     * Inert implementation: null from getSharedMemory and call, nothing from notify and no binder,
     * so installing it as the default turns unhandled calls into empty results.
     */
    class Default implements IVRNotifyDeviceClient {
        @Override
        public Bundle getSharedMemory() throws RemoteException {
            return null;
        }
        @Override
        public Bundle call(String api_name, String method_name, Bundle inputBundle) throws RemoteException {
            return null;
        }
        @Override
        public void notify(String api_name, String method_name, Bundle inputBundle) throws RemoteException {
        }
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
