/*
 * Carries the IRemoteMRCastProvider operations across a Binder boundary in both directions: the
 * Proxy turns each of the twelve method calls into a Parcel, and the Stub's onTransact turns that
 * Parcel back into a call on a local implementation. Every call starts with the interface token
 * and then the caller's token binder, followed by that operation's arguments in a fixed order. A
 * nullable Bundle or Surface travels as an int flag (1 or 0) and, only when the flag is 1, the
 * object's contents. Replies start with a no-exception header and then the result, so the Proxy's
 * reads must mirror the Stub's writes exactly, and the Stub's reads must mirror the Proxy's
 * writes.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

import com.htc.vr.core.IRemoteMRCastProviderClient;
import com.htc.vr.core.IStateLink;

/**
 * A remote mixed-reality cast provider handed to IRemoteMRCastProviderListener. Each call carries
 * the client's token.
 */
public interface IRemoteMRCastProvider extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IRemoteMRCastProvider {
        /**
         * Used in four places: written by writeInterfaceToken on the Proxy side, checked by
         * enforceInterface in each onTransact case, returned for INTERFACE_TRANSACTION, and used
         * as the lookup key for queryLocalInterface. Changing it on only one side makes every call
         * fail the interface check.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IRemoteMRCastProvider";

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it, so
            // asInterface hands back the object itself to callers in the same process instead of
            // wrapping it in a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IRemoteMRCastProvider asInterface(IBinder obj) {
            if (obj == null) return null;
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IRemoteMRCastProvider)
                return (IRemoteMRCastProvider)iface;

            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is itself the Binder, so it is its own binder; the Proxy instead returns
            // the remote binder it wraps.
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_getProviderInfo = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_start = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_register = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_unregister = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getStateLink = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_stop = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_startStreaming = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_stopStreaming = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_startRecording = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_stopRecording = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_call = (IBinder.FIRST_CALL_TRANSACTION + 10);
        /**
         * notify is the last code, FIRST_CALL_TRANSACTION + 11, so any higher code falls through
         * to the default branch of onTransact.
         */
        static final int TRANSACTION_notify = (IBinder.FIRST_CALL_TRANSACTION + 11);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                // This standard query is answered with the descriptor alone, without an interface
                // check, and it returns true to mark it as handled.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getProviderInfo: {
                    // Reads the interface token the Proxy wrote first and throws if it does not
                    // match the descriptor. It must come before any argument is read, because the
                    // token sits at the front of the Parcel.
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = getProviderInfo(token);
                    // The Proxy calls readException before it reads any result, so this header
                    // must be written before the result and after the implementation has returned.
                    reply.writeNoException();
                    // Bundle results use the same presence flag as arguments: 1 followed by the
                    // Bundle, or just 0 for null. When the Proxy reads 0 it returns null without
                    // reading any further.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_start: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle config = null;
                    // The flag comes before the Bundle. For example, start(token, null) sends the
                    // token binder and then 0, so config stays null here. A 1 means the Bundle's
                    // contents follow and are read by its CREATOR.
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = start(token, config);
                    reply.writeNoException();
                    // The boolean travels as an int; the Proxy treats any non-zero value as true.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_register: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IRemoteMRCastProviderClient client =
                            IRemoteMRCastProviderClient.Stub.asInterface(data.readStrongBinder());
                    Bundle bundle = null;
                    if (data.readInt() != 0)
                        bundle = Bundle.CREATOR.createFromParcel(data);
                    // The trailing Bundle is optional and is passed as null when the Proxy wrote a
                    // 0 flag.
                    register(token, client, bundle);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregister: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IRemoteMRCastProviderClient client =
                            IRemoteMRCastProviderClient.Stub.asInterface(data.readStrongBinder());
                    unregister(token, client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_getStateLink: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    IStateLink ret = getStateLink(token);
                    reply.writeNoException();
                    // Sends the link's binder, or null when the implementation returned null. The
                    // Proxy rebuilds an IStateLink from it with asInterface.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_stop: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    stop(token);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Surface surface = null;
                    // The surface and the config each carry their own flag, and they are read in
                    // that order. For example, a surface with no config arrives as 1, the surface
                    // data, and then 0.
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    Bundle config = null;
                    if (data.readInt() != 0)
                        config = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = startStreaming(token, surface, config);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_stopStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = stopStreaming(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_startRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = startRecording(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_stopRecording: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    Bundle ret = stopRecording(token);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_call: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    // The method name and the argument are read as two strings in the order the
                    // Proxy wrote them; writeString and readString carry null as well.
                    String method = data.readString();
                    String arg = data.readString();
                    Bundle extra = null;
                    if (data.readInt() != 0)
                        extra = Bundle.CREATOR.createFromParcel(data);
                    Bundle ret = call(token, method, arg, extra);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_notify: {
                    data.enforceInterface(DESCRIPTOR);
                    IBinder token = data.readStrongBinder();
                    String method = data.readString();
                    String arg = data.readString();
                    Bundle extra = null;
                    if (data.readInt() != 0)
                        extra = Bundle.CREATOR.createFromParcel(data);
                    // notify returns nothing, so the reply holds only the no-exception header. The
                    // caller still waits for it, because the Proxy sends the call with flags 0.
                    notify(token, method, arg, extra);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Codes this interface does not define go to Binder.onTransact, which handles
                    // the platform's own codes and returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IRemoteMRCastProvider {
            /**
             * The remote binder that every Proxy method sends its transaction through. It is set
             * once, in the constructor.
             */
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
            public Bundle getProviderInfo(IBinder token) throws RemoteException {
                // Both Parcels come from the shared pool and go back to it in the finally block.
                // This happens even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first so that the Stub's enforceInterface finds it
                    // at the front of the Parcel.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // Flags of 0 make this a blocking two-way call: the thread waits until the
                    // service has filled the reply.
                    mRemote.transact(TRANSACTION_getProviderInfo, data, reply, 0);
                    // If the service reported an exception, it is rethrown here in the caller
                    // before any result is read. Otherwise this step consumes the header the Stub
                    // wrote.
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean start(IBinder token, Bundle config) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (config != null) {
                        data.writeInt(1);
                        // The presence flag has to be written before the Bundle's contents,
                        // because the Stub reads the flag first to decide whether to read a Bundle
                        // at all.
                        config.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_start, data, reply, 0);
                    reply.readException();
                    // Any non-zero int counts as true, which matches the Stub writing 1 for true
                    // and 0 for false.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void register(IBinder token, IRemoteMRCastProviderClient client, Bundle bundle)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // A null client is sent as a null binder, and the Stub's asInterface turns it
                    // back into null.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (bundle != null) {
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_register, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregister(IBinder token, IRemoteMRCastProviderClient client)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The same token and client pair is sent here as in register, and in the same
                    // order.
                    data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregister, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public IStateLink getStateLink(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_getStateLink, data, reply, 0);
                    reply.readException();
                    // A null binder in the reply becomes a null IStateLink. A binder owned by this
                    // process comes back as the local object rather than a proxy.
                    return IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void stop(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    mRemote.transact(TRANSACTION_stop, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle startStreaming(IBinder token, Surface surface, Bundle config)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    if (surface != null) {
                        data.writeInt(1);
                        // The surface is written with flags 0, just as the Bundle arguments are.
                        // Its flag and data must come before the config's, in the order the Stub
                        // reads them.
                        surface.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    if (config != null) {
                        data.writeInt(1);
                        config.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_startStreaming, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle stopStreaming(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The call carries only the token; the reply is read with the same
                    // flag-then-Bundle pattern as the other Bundle results.
                    mRemote.transact(TRANSACTION_stopStreaming, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle startRecording(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The call carries only the token, like stopStreaming and stopRecording; a 0
                    // flag in the reply makes this method return null.
                    mRemote.transact(TRANSACTION_startRecording, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle stopRecording(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The call carries only the token; a reply flag of 0 means the service
                    // returned no Bundle.
                    mRemote.transact(TRANSACTION_stopRecording, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public Bundle call(IBinder token, String method, String arg, Bundle extra)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    // The method name goes before the argument, matching the order the Stub reads
                    // them; either one may be null.
                    data.writeString(method);
                    data.writeString(arg);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // Unlike notify, call reads a Bundle result after the exception header, using
                    // the same presence flag as the other Bundle results.
                    mRemote.transact(TRANSACTION_call, data, reply, 0);
                    reply.readException();
                    if (reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(reply);
                    return null;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void notify(IBinder token, String method, String arg, Bundle extra)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(token);
                    data.writeString(method);
                    data.writeString(arg);
                    if (extra != null) {
                        data.writeInt(1);
                        extra.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // The Parcel layout matches call's exactly. Only the transaction code differs,
                    // and no result is read back, yet the call still blocks until the service
                    // returns.
                    mRemote.transact(TRANSACTION_notify, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Each method takes the caller's token as its first argument, and the Stub reads it before
     * anything else. Through a Proxy, each method may throw RemoteException when the transaction
     * fails or the service reports an error; a local Stub is called directly.
     */
    public Bundle getProviderInfo(IBinder token) throws RemoteException;
    public boolean start(IBinder token, Bundle config) throws RemoteException;
    public void register(IBinder token, IRemoteMRCastProviderClient client, Bundle bundle)
            throws RemoteException;
    public void unregister(IBinder token, IRemoteMRCastProviderClient client)
            throws RemoteException;
    /**
     * The result crosses the boundary as a binder, not as a Parcelable, so the caller gets a live
     * IStateLink object to call into.
     */
    public IStateLink getStateLink(IBinder token) throws RemoteException;
    public void stop(IBinder token) throws RemoteException;
    public Bundle startStreaming(IBinder token, Surface surface, Bundle config)
            throws RemoteException;
    public Bundle stopStreaming(IBinder token) throws RemoteException;
    public Bundle startRecording(IBinder token) throws RemoteException;
    public Bundle stopRecording(IBinder token) throws RemoteException;
    /**
     * Returns a Bundle, which may be null, so a caller can tell an empty reply from no reply by
     * checking for null.
     */
    public Bundle call(IBinder token, String method, String arg, Bundle extra)
            throws RemoteException;
    /**
     * Takes the same arguments as call but returns nothing. Its only reply is the exception
     * header, so a failure in the service still reaches the caller.
     */
    public void notify(IBinder token, String method, String arg, Bundle extra)
            throws RemoteException;
}
