/*
 * Defines a Binder IPC contract with two calls, one registering a caller callback that returns an
 * int and one exchanging a Bundle for a Bundle, plus the code that carries them across processes.
 * A client turns an IBinder into an IHUDSetting through Stub.asInterface. In another process it
 * gets a Proxy that writes each call into a Parcel and transacts it, and the service side's
 * Stub.onTransact reads the same layout back and dispatches to the implementing subclass. Proxy
 * and Stub must agree on the descriptor token, the transaction codes and the field order. A
 * process-wide default implementation can be installed once, as a fallback for transactions the
 * remote side does not handle.
 */
package com.htc.vr.hud;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IHUDSetting extends IInterface
{
    /**
     * Returns the int the service replies with; the proxy sends the caller's binder, or a null
     * binder when caller is null.
     */
    int registeCallback(IHUDSettingCaller caller) throws RemoteException;

    Bundle doFunction(Bundle bundle) throws RemoteException;

    /** Local-side IPC implementation stub class. */
    public static abstract class Stub extends Binder implements IHUDSetting
    {
        /**
         * Interface token written at the start of every call and checked by enforceInterface on
         * the receiving side; it is also the key under which the stub registers itself for local
         * lookup.
         */
        private static final String DESCRIPTOR = "com.htc.vr.hud.IHUDSetting";

        /** Construct the stub and attach it to the interface. */
        public Stub()
        {
            // Registering here lets queryLocalInterface in asInterface find this object when
            // client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.htc.vr.hud.IHUDSetting interface, generating a proxy if
         * needed.
         */
        public static IHUDSetting asInterface(IBinder obj)
        {
            if ((obj == null))
            {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so the object is
            // used directly and no parceling happens.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IHUDSetting)))
            {
                return ((IHUDSetting) iin);
            }
            return new com.htc.vr.hud.IHUDSetting.Stub.Proxy(obj);
        }

        @Override
        public IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
        {
            // Each case must read arguments in the exact order the Proxy wrote them: the interface
            // token first, then the payload.
            switch (code)
            {
            case TRANSACTION_registeCallback:
                data.enforceInterface(DESCRIPTOR);
                // The callback arrives as a raw binder and is wrapped through
                // IHUDSettingCaller.Stub.asInterface before it reaches the implementation.
                int result = registeCallback(com.htc.vr.hud.IHUDSettingCaller.Stub.asInterface(data.readStrongBinder()));
                // The no-exception status goes before the result so that the proxy's readException
                // finds the status header first.
                reply.writeNoException();
                reply.writeInt(result);
                return true;
            case TRANSACTION_doFunction:
                data.enforceInterface(DESCRIPTOR);
                Bundle _arg0 = null;
                // A leading int says whether a Bundle follows: 0 means the caller passed null, and
                // any other value means a marshalled Bundle comes next.
                if (0 != data.readInt())
                {
                    _arg0 = Bundle.CREATOR.createFromParcel(data);
                }
                Bundle _result = this.doFunction(_arg0);
                reply.writeNoException();
                // The reply uses the same encoding as the argument: 1 followed by the Bundle, or 0
                // alone for a null result.
                if (_result != null)
                {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                }
                else
                {
                    reply.writeInt(0);
                }
                return true;
            // Answers descriptor queries so a remote peer can check which interface this binder
            // implements.
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Unknown codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IHUDSetting
        {
            /**
             * Binder of the remote service; every call on this proxy is forwarded to it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public int registeCallback(IHUDSettingCaller caller) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                int _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder((((caller != null)) ? (caller.asBinder()) : (null)));
                    // transact returning false means the call was not handled. Only then, and only
                    // if a default implementation is installed, is the call served locally
                    // instead, and the finally block still recycles both parcels.
                    if (!this.mRemote
                            .transact(Stub.TRANSACTION_registeCallback, _data, _reply, 0)
                            && Stub.getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().registeCallback(caller);
                    }
                    // Rethrows any exception the service side recorded in its status header,
                    // before the int result is read.
                    _reply.readException();
                    _result = _reply.readInt();
                }
                finally
                {
                    // Parcels come from a shared pool and are given back in finally, so they are
                    // released on success, on exception and on the fallback path.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public Bundle doFunction(Bundle bundle) throws RemoteException
            {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                Bundle _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (bundle != null)
                    {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, 0);
                    }
                    else
                    {
                        _data.writeInt(0);
                    }
                    if (!this.mRemote
                            .transact(Stub.TRANSACTION_doFunction, _data, _reply, 0)
                            && getDefaultImpl() != null)
                    {
                        return Stub.getDefaultImpl().doFunction(bundle);
                    }
                    _reply.readException();
                    // Decodes the result with the same 1/0 presence flag the stub wrote, so a null
                    // Bundle from the service comes back as null.
                    if (0 != _reply.readInt())
                    {
                        _result = Bundle.CREATOR.createFromParcel(_reply);
                    }
                    else
                    {
                        _result = null;
                    }
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Process-wide fallback shared by every proxy; it is set through Stub.setDefaultImpl.
             */
            public static IHUDSetting sDefaultImpl;
        }

        /**
         * Codes start at FIRST_CALL_TRANSACTION, so registeCallback is that value plus 0 and
         * doFunction is that value plus 1; proxy and stub both use these constants.
         */
        static final int TRANSACTION_registeCallback = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_doFunction = (IBinder.FIRST_CALL_TRANSACTION + 1);

        /**
         * Installs the fallback at most once. A call made after a successful one throws
         * IllegalStateException, and passing null leaves the fallback unset and returns false.
         */
        public static boolean setDefaultImpl(IHUDSetting impl)
        {
            if (Stub.Proxy.sDefaultImpl != null)
            {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        /** Get the default implementation of IHUDSetting. */
        public static IHUDSetting getDefaultImpl()
        {
            return Stub.Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: registeCallback returns 0, doFunction returns null and asBinder
     * returns null.
     */
    static class Default implements IHUDSetting
    {

        @Override
        public int registeCallback(IHUDSettingCaller caller) throws RemoteException
        {
            return 0;
        }

        @Override
        public Bundle doFunction(Bundle bundle) throws RemoteException
        {
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }
}
