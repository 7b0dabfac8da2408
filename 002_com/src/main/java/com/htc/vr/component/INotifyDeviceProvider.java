package com.htc.vr.component;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * A notify-device provider handed to IVRNotifyDeviceProviderListener. The client only passes it on.
 */
public interface INotifyDeviceProvider extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements INotifyDeviceProvider {
        private static final String DESCRIPTOR = "com.htc.vr.component.INotifyDeviceProvider";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static INotifyDeviceProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof INotifyDeviceProvider)
                return (INotifyDeviceProvider)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements INotifyDeviceProvider {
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
        }
    }
}
