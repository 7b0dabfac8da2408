/*
 * Defines a Binder interface with nine calls for passing device input and status to a host
 * process, together with the marshalling code for both ends. Stub is the receiving side: its
 * onTransact reads the arguments for each transaction code in a fixed order, calls the matching
 * abstract method, and writes an exception marker followed by the result. Proxy is the calling
 * side: each method writes the interface token and the arguments in that same order, sends them
 * with transact, and reads the reply back. When transact returns false and a fallback has been
 * stored with setDefaultImpl, Proxy hands the call to that fallback instead. Default is a
 * do-nothing implementation that returns false, null or zero.
 */
package com.htc.vr.sdk.pluginkit;

import android.graphics.PointF;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

/**
 * Each method is tied to one transaction code, hard-coded in both Stub.onTransact and Proxy.
 * Renumbering or reordering arguments on only one side makes the other side read the wrong values.
 */
public interface IVRDeviceHost_api1 extends IInterface {
    public boolean SetAnalogValue(byte[] message, int devId, int channel, PointF axis, long ticks) throws RemoteException;

    public boolean SetButtonValue(byte[] message, int devId, int type, int channel, long ticks) throws RemoteException;

    public byte[] getDebugFlag() throws RemoteException;

    public long getLoggerFlag() throws RemoteException;

    public boolean isRunning(byte[] message) throws RemoteException;

    public boolean launchHome(byte[] message) throws RemoteException;

    public ParcelFileDescriptor makeGrpcConnection() throws RemoteException;

    public void notifyDeviceStatus(int devId, Bundle data) throws RemoteException;

    public void triggerProximity(boolean bTriggered) throws RemoteException;

    public static abstract class Stub extends Binder implements IVRDeviceHost_api1 {
        /**
         * Registering this object under the descriptor lets queryLocalInterface find it, so
         * callers in the same process get the object itself instead of a Proxy.
         */
        public Stub() {
            this.attachInterface(this, "com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements this interface. Otherwise it returns a new Proxy around the
         * binder; nothing is cached, so every call with a remote binder creates a fresh Proxy.
         */
        public static IVRDeviceHost_api1 asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface interface_ = iBinder.queryLocalInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
            if (interface_ != null && interface_ instanceof IVRDeviceHost_api1) {
                return (IVRDeviceHost_api1)interface_;
            }
            return new Proxy(iBinder);
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * The fallback is shared across the process and can be stored only once. After it is
         * stored, any further call throws IllegalStateException, even when passed null. A null
         * argument while the slot is empty returns false and leaves the slot empty, so a later
         * call can still fill it.
         */
        public static boolean setDefaultImpl(IVRDeviceHost_api1 impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IVRDeviceHost_api1 getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Each handled case first checks the interface token with enforceInterface, then reads
         * arguments in exactly the order Proxy wrote them. Codes with no case go to
         * Binder.onTransact through the default branch.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // This one code is answered with the descriptor string alone, without enforceInterface
            // or an exception marker.
            if (code != 1598968902) {
                switch (code) {
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                    case 9: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        // Writes nothing to reply, matching the one-way send in
                        // Proxy.notifyDeviceStatus. The int before the Bundle is a presence flag,
                        // where 0 stands for a null Bundle.
                        this.notifyDeviceStatus(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        return true;
                    }
                    case 8: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        long loggerFlag = this.getLoggerFlag();
                        reply.writeNoException();
                        reply.writeLong(loggerFlag);
                        return true;
                    }
                    case 7: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        // code is reused here to hold the decoded boolean; any non-zero int counts
                        // as true.
                        code = data.readInt() != 0 ? 1 : 0;
                        this.triggerProximity(code != 0);
                        reply.writeNoException();
                        return true;
                    }
                    case 6: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        byte[] message = data.createByteArray();
                        int devId = data.readInt();
                        int channel = data.readInt();
                        // The presence flag has to be read before the PointF and before the ticks
                        // long. For example, a null axis arrives as a single 0 int, and the long
                        // read next is ticks.
                        PointF pointF = data.readInt() != 0 ? PointF.CREATOR.createFromParcel(data) : null;
                        // Boolean results go back as an int, 1 for true and 0 for false, which
                        // Proxy turns back into a boolean by testing for non-zero.
                        int result = this.SetAnalogValue(message, devId, channel, pointF, data.readLong()) ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    case 5: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        ParcelFileDescriptor descriptor = this.makeGrpcConnection();
                        reply.writeNoException();
                        // A presence int comes before the descriptor so that Proxy can tell null
                        // apart from a real descriptor. Flag 1 is
                        // Parcelable.PARCELABLE_WRITE_RETURN_VALUE, marking the descriptor as a
                        // return value.
                        if (descriptor != null) {
                            reply.writeInt(1);
                            descriptor.writeToParcel(reply, 1);
                            return true;
                        }
                        reply.writeInt(0);
                        return true;
                    }
                    case 4: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        byte[] debugFlag = this.getDebugFlag();
                        reply.writeNoException();
                        // writeByteArray also encodes a null array, so a null result reaches the
                        // caller as null through createByteArray.
                        reply.writeByteArray(debugFlag);
                        return true;
                    }
                    case 3: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        code = this.launchHome(data.createByteArray()) ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(code);
                        return true;
                    }
                    case 2: {
                        data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                        byte[] message = data.createByteArray();
                        int devId = data.readInt();
                        int type = data.readInt();
                        int channel = data.readInt();
                        int result = this.SetButtonValue(message, devId, type, channel, data.readLong()) ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(result);
                        return true;
                    }
                    // Case 1 has no body, so control leaves the switch and runs the isRunning
                    // handling below it. Every other code has already returned by this point,
                    // either in its own case or through default.
                    case 1: 
                }
                data.enforceInterface("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                code = this.isRunning(data.createByteArray()) ? 1 : 0;
                reply.writeNoException();
                reply.writeInt(code);
                return true;
            }
            reply.writeString("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
            return true;
        }

        private static class Proxy
        implements IVRDeviceHost_api1 {
            /**
             * Shared by every Proxy and read through Stub.getDefaultImpl. It is consulted only
             * when transact returns false.
             */
            public static IVRDeviceHost_api1 sDefaultImpl;
            /**
             * Binder of the remote side. asBinder returns it rather than the Proxy, so identity
             * checks see the real binder.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public boolean isRunning(byte[] message) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block on every
                // path, including the fallback return and a thrown RemoteException.
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean result = false;
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    parcel.writeByteArray(message);
                    // transact returns false when the receiving side did not handle the call; only
                    // then, and only if a fallback is set, is the call redirected. On the normal
                    // path, readException rethrows any exception the Stub reported, before the
                    // result int is read.
                    if (!this.mRemote.transact(1, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        boolean running = Stub.getDefaultImpl().isRunning(message);
                        return running;
                    }
                    parcel2.readException();
                    boolean running = parcel2.readInt() != 0 ? true : result;
                    return running;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean SetButtonValue(byte[] message, int devId, int type, int channel, long ticks) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    parcel.writeByteArray(message);
                    parcel.writeInt(devId);
                    parcel.writeInt(type);
                    parcel.writeInt(channel);
                    parcel.writeLong(ticks);
                    // The write order here (array, devId, type, channel, ticks) is the order in
                    // which case 2 of onTransact reads them back.
                    if (!this.mRemote.transact(2, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().SetButtonValue(message, devId, type, channel, ticks);
                    }
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean launchHome(byte[] message) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                boolean result = false;
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    parcel.writeByteArray(message);
                    if (!this.mRemote.transact(3, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        boolean launched = Stub.getDefaultImpl().launchHome(message);
                        return launched;
                    }
                    parcel2.readException();
                    boolean launched = parcel2.readInt() != 0 ? true : result;
                    return launched;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public byte[] getDebugFlag() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    if (!this.mRemote.transact(4, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        byte[] debugFlag = Stub.getDefaultImpl().getDebugFlag();
                        return debugFlag;
                    }
                    parcel2.readException();
                    // Yields null when the Stub wrote a null array.
                    byte[] debugFlag = parcel2.createByteArray();
                    return debugFlag;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor makeGrpcConnection() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    if (!this.mRemote.transact(5, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().makeGrpcConnection();
                    }
                    parcel2.readException();
                    // Mirrors the presence int written by case 5: 0 means the host returned no
                    // descriptor, and null is returned.
                    if (parcel2.readInt() != 0) {
                        return ParcelFileDescriptor.CREATOR.createFromParcel(parcel2);
                    }
                    return null;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public boolean SetAnalogValue(byte[] message, int devId, int channel, PointF axis, long ticks) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    parcel.writeByteArray(message);
                    parcel.writeInt(devId);
                    parcel.writeInt(channel);
                    // A null axis is sent as a single 0 int. ticks still follows it, as case 6
                    // expects.
                    if (axis != null) {
                        parcel.writeInt(1);
                        axis.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    parcel.writeLong(ticks);
                    if (!this.mRemote.transact(6, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().SetAnalogValue(message, devId, channel, axis, ticks);
                    }
                    parcel2.readException();
                    return parcel2.readInt() != 0;
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void triggerProximity(boolean bTriggered) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    // The boolean is sent as 1 or 0; case 7 treats any non-zero value as true.
                    int triggered = bTriggered ? 1 : 0;
                    parcel.writeInt(triggered);
                    if (!this.mRemote.transact(7, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().triggerProximity(bTriggered);
                        return;
                    }
                    // Nothing is read after readException because the method returns void, yet
                    // case 7 still writes the exception marker, so a host-side exception surfaces
                    // here.
                    parcel2.readException();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public long getLoggerFlag() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel2 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    if (!this.mRemote.transact(8, parcel, parcel2, 0) && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getLoggerFlag();
                    }
                    parcel2.readException();
                    // Read as a long, matching writeLong in case 8; the Default fallback would
                    // give 0.
                    return parcel2.readLong();
                }
                finally {
                    parcel2.recycle();
                    parcel.recycle();
                }
            }

            @Override
            public void notifyDeviceStatus(int devId, Bundle data) throws RemoteException {
                // Only one parcel is needed. The call uses flag 1 (FLAG_ONEWAY) and a null reply,
                // so transact returns without waiting for the host, and no exception from the
                // host's notifyDeviceStatus reaches this caller.
                Parcel parcel = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1");
                    parcel.writeInt(devId);
                    if (data != null) {
                        parcel.writeInt(1);
                        data.writeToParcel(parcel, 0);
                    } else {
                        parcel.writeInt(0);
                    }
                    if (!this.mRemote.transact(9, parcel, null, 1) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().notifyDeviceStatus(devId, data);
                        return;
                    }
                }
                finally {
                    parcel.recycle();
                }
            }

            /**
             * Same string that the Stub attaches and enforces. Changing it on only one side makes
             * enforceInterface reject every call.
             */
            public String getInterfaceDescriptor() {
                return "com.htc.vr.sdk.pluginkit.IVRDeviceHost_api1";
            }
        }

    }

    /**
     * Every method returns false, null or 0, or does nothing, and asBinder returns null. An
     * instance can be passed to setDefaultImpl as the fallback.
     */
    public static class Default
    implements IVRDeviceHost_api1 {
        @Override
        public boolean SetAnalogValue(byte[] message, int devId, int channel, PointF axis, long ticks) throws RemoteException {
            return false;
        }

        @Override
        public boolean SetButtonValue(byte[] message, int devId, int type, int channel, long ticks) throws RemoteException {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public byte[] getDebugFlag() throws RemoteException {
            return null;
        }

        @Override
        public long getLoggerFlag() throws RemoteException {
            return 0L;
        }

        @Override
        public boolean isRunning(byte[] message) throws RemoteException {
            return false;
        }

        @Override
        public boolean launchHome(byte[] message) throws RemoteException {
            return false;
        }

        @Override
        public ParcelFileDescriptor makeGrpcConnection() throws RemoteException {
            return null;
        }

        @Override
        public void notifyDeviceStatus(int devId, Bundle data) throws RemoteException {
        }

        @Override
        public void triggerProximity(boolean bTriggered) throws RemoteException {
        }
    }

}
