/*
 * Defines the binder contract by which a listener hears that an IEyeExpression object has become
 * available or unavailable, with Stub for the listener's side and Proxy for the side that
 * notifies. The notifier calls onAvailable or onUnavailable on a proxy, which writes the token and
 * the IEyeExpression's binder and blocks until the listener returns. onTransact checks the token,
 * rebuilds the IEyeExpression with its own Stub.asInterface and calls the listener's method.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import com.htc.vr.component.IEyeExpression;

/**
 * Told by {@link IEyeExpressionManager} when the eye expression device comes and goes.
 */
public interface IEyeExpressionListener extends IInterface {
    /**
     * The argument may be null; it then crosses as a null binder and the listener receives null.
     */
    void onAvailable(IEyeExpression binder) throws RemoteException;
    void onUnavailable(IEyeExpression binder) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IEyeExpressionListener {
        /**
         * Token checked on every incoming call and key for the in-process lookup; both sides must
         * use the same string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IEyeExpressionListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IEyeExpressionListener asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IEyeExpressionListener)
                return (IEyeExpressionListener)iface;

            // A new Proxy per call means the manager gets a different listener object each time
            // the same remote listener is passed, so equality has to be checked on asBinder().
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_onAvailable = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Position 1; the order of these two codes must match on both sides or an availability
         * message would run as an unavailability one.
         */
        static final int TRANSACTION_onUnavailable = (IBinder.FIRST_CALL_TRANSACTION + 1);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onAvailable: {
                    data.enforceInterface(DESCRIPTOR);
                    // The binder is turned back into an IEyeExpression the listener can call;
                    // objects from onAvailable and onUnavailable can be matched through
                    // asBinder().
                    IEyeExpression binder = IEyeExpression.Stub.asInterface(data.readStrongBinder());
                    onAvailable(binder);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onUnavailable: {
                    data.enforceInterface(DESCRIPTOR);
                    IEyeExpression binder = IEyeExpression.Stub.asInterface(data.readStrongBinder());
                    onUnavailable(binder);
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
        private static class Proxy implements IEyeExpressionListener {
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
            public void onAvailable(IEyeExpression binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder != null ? binder.asBinder() : null);
                    // Flags 0: the notifier blocks until the listener's method returns, so a slow
                    // listener holds up the caller.
                    mRemote.transact(TRANSACTION_onAvailable, _data, _reply, 0);
                    // An exception the listener reported is rethrown here to the notifier.
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onUnavailable(IEyeExpression binder) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(binder != null ? binder.asBinder() : null);
                    mRemote.transact(TRANSACTION_onUnavailable, _data, _reply, 0);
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
