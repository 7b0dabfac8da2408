/*
 * Carries three calls across Binder to the object implementing this interface: one hands it a
 * Surface, one tells it the surface is gone, and one asks it for a Bundle. The calling-side Proxy
 * writes the interface token and any argument into a pooled Parcel and blocks on transact. The
 * implementing-side Stub checks the token, rebuilds the argument in the same order, and calls the
 * abstract method. Both void calls return only an exception header. The getSharedMemory reply
 * carries a presence flag followed by the Bundle. Both sides depend on the same descriptor string
 * and the same transaction codes.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * A layer registered with {@link IVRCompositor}: the compositor hands it the surface to draw into
 * and reads its shared memory.
 */
public interface IVRCompositorLayer extends IInterface {
    void surfaceCreated(Surface surface) throws RemoteException;
    void surfaceDestroyed() throws RemoteException;
    Bundle getSharedMemory() throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRCompositorLayer {
        /**
         * Sent as the first item of each request and checked with enforceInterface. A mismatch
         * between the two processes rejects the call with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRCompositorLayer";

        public Stub() {
            // Ties this object to the descriptor, so asInterface in the same process returns it
            // directly instead of wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRCompositorLayer asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCompositorLayer)
                return (IVRCompositorLayer)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_surfaceCreated = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_surfaceDestroyed = (IBinder.FIRST_CALL_TRANSACTION + 1);
        /**
         * Given FIRST_CALL_TRANSACTION is 1, the codes run 1, 2 and 3 in declaration order.
         * Reordering them on one side only would route a call to the wrong method.
         */
        static final int TRANSACTION_getSharedMemory = (IBinder.FIRST_CALL_TRANSACTION + 2);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_surfaceCreated: {
                    data.enforceInterface(DESCRIPTOR);
                    // The Surface stays null unless the Proxy's presence flag is nonzero, so
                    // surfaceCreated can receive null and implementations must handle that.
                    Surface surface = null;
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    surfaceCreated(surface);
                    // Void calls still write this header, because the Proxy calls readException on
                    // every reply.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_surfaceDestroyed: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments follow the token; the request holds nothing else.
                    surfaceDestroyed();
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getSharedMemory: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle ret = getSharedMemory();
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // The Bundle is written as a return value after a leading 1, which the
                        // Proxy reads before rebuilding it with Bundle.CREATOR.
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
        private static class Proxy implements IVRCompositorLayer {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Hands back the remote binder, so passing this Proxy onward in another call
                // refers to the original implementing object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void surfaceCreated(Surface surface) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The int written before the Surface lets the Stub tell a null argument from a
                    // present one; the Stub reads that int first.
                    if (surface != null) {
                        _data.writeInt(1);
                        // Flag 0 rather than the return-value flag, because the Surface is an
                        // argument and the caller keeps its own reference after the call.
                        surface.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // A synchronous call: the caller's thread waits until the implementing side's
                    // onTransact returns.
                    mRemote.transact(TRANSACTION_surfaceCreated, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    // Pooled parcels go back whether or not transact threw; keeping either one
                    // past this point is not allowed.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void surfaceDestroyed() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_surfaceDestroyed, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getSharedMemory() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getSharedMemory, _data, _reply, 0);
                    _reply.readException();
                    // Zero means the implementation returned null. Otherwise the Bundle is rebuilt
                    // here, before the finally block recycles the parcel.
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
