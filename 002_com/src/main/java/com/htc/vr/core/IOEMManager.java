/*
 * Carries a set of requests across a Binder boundary: each one starts with the caller's IBinder
 * token and then carries strings, a Bundle, a client callback binder or a Bitmap. The requests are
 * registering and unregistering, fetching event and state link objects, making named calls and
 * feature calls that return a Bundle, sending notifications and pushing a screenshot. Stub is the
 * receiving side: onTransact reads each request from a Parcel in a fixed field order, calls the
 * matching abstract method and writes any reply. Proxy is the sending side: it writes the same
 * fields in the same order, transacts and reads the reply back. A single process-wide default
 * implementation, set through setDefaultImpl, receives a call when the remote transact reports the
 * code as unhandled; Default is an implementation that returns null or false and does nothing.
 */
package com.htc.vr.core;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1;

/**
 * Every method takes the caller's IBinder token as its first argument, and every method declares
 * RemoteException because the Proxy form crosses a process boundary.
 */
public interface IOEMManager extends IInterface {
    /**
     * Through the Proxy, sub, method and params are sent in that order. The result is the Bundle
     * the remote wrote, or null when the remote wrote the absent marker.
     */
    Bundle call(IBinder token, String sub, String method, Bundle params) throws RemoteException;

    /**
     * Same wire shape as call: token, two strings, then an optional Bundle, with an optional
     * Bundle coming back.
     */
    Bundle callFeature(IBinder token, String feature, String key, Bundle parameters) throws RemoteException;

    /**
     * The result is rebuilt from the binder the remote wrote; a null binder on the wire comes back
     * as null.
     */
    IEventLink getEventLink(IBinder token) throws RemoteException;

    IEventLink getManagerEventLink(IBinder token) throws RemoteException;

    IStateLink getStateLink(IBinder token) throws RemoteException;

    /**
     * The Proxy sends this one-way, so the call returns without waiting for the remote method and
     * never sees an exception it throws.
     */
    void notify(IBinder token, String sub, String method, Bundle params) throws RemoteException;

    /**
     * The second String parameter is written before the Bundle, so on the wire the order is
     * feature, params, key.
     */
    void notifyFeature(IBinder token, String feature, String params, Bundle key) throws RemoteException;

    /**
     * True only when the remote writes a nonzero int in its reply.
     */
    boolean register(IBinder token, Bundle params) throws RemoteException;

    boolean registerClientDataLocked(IBinder token, IVRCustomizedOEMClient_api1 client, Bundle params) throws RemoteException;

    boolean registerConsumer(IBinder token, IVROEMProviderClient client, Bundle pram) throws RemoteException;

    /**
     * One-way in the Proxy; the Bitmap is flattened into the same Parcel as the token.
     */
    void setScreenshotBitmap(IBinder token, Bitmap bm) throws RemoteException;

    void unregister(IBinder token) throws RemoteException;

    /**
     * Two-way: the boolean is the int the remote wrote, and a nonzero value reads as true.
     */
    boolean unregisterClientLocked(IBinder token, IVRCustomizedOEMClient_api1 client) throws RemoteException;

    void unregisterConsumer(IBinder token, IVROEMProviderClient client) throws RemoteException;

    public static abstract class Stub extends Binder implements IOEMManager {
        /**
         * Interface token. Every Proxy call writes it first and every Stub case checks it with
         * enforceInterface, so both sides must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IOEMManager";
        /**
         * The transaction codes name the method on the wire, and both the Stub switch and the
         * Proxy calls use these constants. Codes 1 through 14 are each used exactly once, so
         * renumbering breaks calls between peers that hold different tables.
         */
        static final int TRANSACTION_call = 8;
        static final int TRANSACTION_callFeature = 14;
        static final int TRANSACTION_getEventLink = 6;
        static final int TRANSACTION_getManagerEventLink = 5;
        static final int TRANSACTION_getStateLink = 7;
        static final int TRANSACTION_notify = 9;
        static final int TRANSACTION_notifyFeature = 13;
        static final int TRANSACTION_register = 1;
        static final int TRANSACTION_registerClientDataLocked = 10;
        static final int TRANSACTION_registerConsumer = 3;
        static final int TRANSACTION_setScreenshotBitmap = 12;
        static final int TRANSACTION_unregister = 2;
        static final int TRANSACTION_unregisterClientLocked = 11;
        static final int TRANSACTION_unregisterConsumer = 4;

        /**
         * Attaching itself under the descriptor makes queryLocalInterface on this binder return
         * this object, which is what lets asInterface skip the Proxy inside one process.
         */
        public Stub() {
            super();
            this.attachInterface(this, "com.htc.vr.core.IOEMManager");
        }

        /**
         * Returns null for a null binder. It returns the object itself when the binder is local,
         * and otherwise wraps it in a new Proxy. For example, a service that passes its own Stub
         * here gets that Stub back, so calls become plain method calls with no Parcel.
         */
        public static IOEMManager asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface("com.htc.vr.core.IOEMManager");
            // The instanceof check keeps an unrelated local interface registered under the same
            // descriptor from being cast.
            if(iin != null && iin instanceof IOEMManager) {
                return ((IOEMManager)iin);
            }

            return new Proxy(obj);
        }

        /**
         * Sets the shared fallback only once. For example, setDefaultImpl(null) returns false and
         * leaves it unset, setDefaultImpl(a) then returns true, and a later setDefaultImpl(b)
         * throws IllegalStateException.
         */
        public static boolean setDefaultImpl(IOEMManager impl) {
            if(Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            if(impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public static IOEMManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Stub is itself the Binder, so it hands out this rather than a separate remote object.
         */
        @Override  // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        /**
         * Each handled case checks the interface token first and reads arguments in the Proxy's
         * write order. It calls the abstract method and, for two-way calls, writes an exception
         * header and then the result. Handled codes return true.
         */
        @Override  // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both start as null, so a request whose presence marker is 0 passes null for that
            // argument.
            Bitmap bitmap;
            Bundle extras;
            // INTERFACE_TRANSACTION skips the switch and is answered after it with the descriptor.
            if(code != INTERFACE_TRANSACTION) {
                bitmap = null;
                extras = null;
                switch(code) {
                    case TRANSACTION_register: {
                        // enforceInterface reads the token the Proxy wrote first and throws
                        // SecurityException if it does not match the descriptor.
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        // The presence marker is a nonzero int followed by a Bundle, while 0 means
                        // the caller passed null.
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean registered = this.register(token, extras);
                        // The exception header must come before the result, because the Proxy's
                        // readException consumes it before reading the int.
                        reply.writeNoException();
                        // Booleans travel as an int, 1 for true and 0 for false.
                        reply.writeInt(registered ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_unregister: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        this.unregister(data.readStrongBinder());
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_registerConsumer: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        // The client binder is turned back into an IVROEMProviderClient through
                        // its own asInterface, so a null binder arrives as a null client.
                        IVROEMProviderClient client = IVROEMProviderClient.Stub.asInterface(data.readStrongBinder());
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean registered = this.registerConsumer(token, client, extras);
                        reply.writeNoException();
                        reply.writeInt(registered ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_unregisterConsumer: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        // Java evaluates arguments left to right, so the token is read before the
                        // client binder, which matches the Proxy's write order.
                        this.unregisterConsumer(data.readStrongBinder(), IVROEMProviderClient.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_getManagerEventLink: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IEventLink managerEventLink = this.getManagerEventLink(data.readStrongBinder());
                        reply.writeNoException();
                        // A null link is written as a null binder, which the Proxy's asInterface
                        // turns back into null.
                        reply.writeStrongBinder(managerEventLink != null ? managerEventLink.asBinder() : null);
                        return true;
                    }
                    case TRANSACTION_getEventLink: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IEventLink eventLink = this.getEventLink(data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeStrongBinder(eventLink != null ? eventLink.asBinder() : null);
                        return true;
                    }
                    // Same shape as the two link cases above, but the result is an IStateLink.
                    case TRANSACTION_getStateLink: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IStateLink stateLink = this.getStateLink(data.readStrongBinder());
                        reply.writeNoException();
                        reply.writeStrongBinder(stateLink != null ? stateLink.asBinder() : null);
                        return true;
                    }
                    case TRANSACTION_call: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        // Arguments are evaluated left to right, so the reads run token, sub,
                        // method, then the marker and Bundle, exactly as the Proxy wrote them.
                        Bundle result = this.call(data.readStrongBinder(), data.readString(), data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if(result != null) {
                            reply.writeInt(1);
                            // The result Bundle is flagged as a return value and preceded by
                            // marker 1, mirroring how arguments are sent.
                            result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }
                        else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    // notify is sent one-way by the Proxy with no reply Parcel, so this case reads
                    // its arguments and writes nothing back.
                    case TRANSACTION_notify: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        String sub = data.readString();
                        String method = data.readString();
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        this.notify(token, sub, method, extras);
                        return true;
                    }
                    // The client binder is converted with IVRCustomizedOEMClient_api1's
                    // asInterface before the optional Bundle is read.
                    case TRANSACTION_registerClientDataLocked: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        IVRCustomizedOEMClient_api1 client = IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder());
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean registered = this.registerClientDataLocked(token, client, extras);
                        reply.writeNoException();
                        reply.writeInt(registered ? 1 : 0);
                        return true;
                    }
                    // The token is read before the client binder, by left-to-right evaluation,
                    // which matches the Proxy.
                    case TRANSACTION_unregisterClientLocked: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        boolean unregistered = this.unregisterClientLocked(data.readStrongBinder(), IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        reply.writeInt(unregistered ? 1 : 0);
                        return true;
                    }
                    // The screenshot uses the same presence marker, but it is rebuilt with
                    // Bitmap.CREATOR instead of Bundle.CREATOR.
                    case TRANSACTION_setScreenshotBitmap: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        if(data.readInt() != 0) {
                            bitmap = Bitmap.CREATOR.createFromParcel(data);
                        }

                        // No reply is written: the Proxy sends this call one-way.
                        this.setScreenshotBitmap(token, bitmap);
                        return true;
                    }
                    // The second string is read into key, but the Proxy's notifyFeature writes its
                    // params argument in that slot; position, not name, links them.
                    case TRANSACTION_notifyFeature: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        IBinder token = data.readStrongBinder();
                        String feature = data.readString();
                        String key = data.readString();
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        this.notifyFeature(token, feature, key, extras);
                        return true;
                    }
                    // Same handling as call: a nullable Bundle goes in and a nullable Bundle comes
                    // out, marked 1 or 0.
                    case TRANSACTION_callFeature: {
                        data.enforceInterface("com.htc.vr.core.IOEMManager");
                        Bundle result = this.callFeature(data.readStrongBinder(), data.readString(), data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                        reply.writeNoException();
                        if(result != null) {
                            reply.writeInt(1);
                            result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }
                        else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    // Codes outside 1 through 14 go to Binder.onTransact, which handles the
                    // framework's built-in codes and returns false for the rest.
                    default: {
                        return super.onTransact(code, data, reply, flags);
                    }
                }
            }

            // Answers an interface query with the descriptor string, so a caller can learn which
            // interface this binder implements.
            reply.writeString("com.htc.vr.core.IOEMManager");
            return true;
        }


        /**
         * Each method obtains Parcels, writes the interface token and then the token argument,
         * transacts, reads the reply and recycles both Parcels in finally.
         */
        private static class Proxy implements IOEMManager {
            /**
             * A single slot shared by all proxies in the process, written only by setDefaultImpl.
             */
            public static IOEMManager sDefaultImpl;
            /**
             * The remote binder every call transacts on; asBinder hands it out unchanged.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                super();
                this.mRemote = remote;
            }

            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public Bundle call(IBinder token, String sub, String method, Bundle params) throws RemoteException {
                Bundle result;
                // Parcels come from a pool and must be recycled; the finally block does that even
                // when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The interface token must come first, because the Stub's enforceInterface
                    // reads it before any argument.
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    data.writeString(sub);
                    data.writeString(method);
                    // The 1 or 0 marker tells the Stub whether a Bundle follows, so a null params
                    // arrives as null.
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // transact returns false when the remote did not handle the code. If a default
                    // implementation is set, the call is repeated there with the original
                    // arguments; otherwise the reply is read as usual.
                    if(!this.mRemote.transact(TRANSACTION_call, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().call(token, sub, method, params);
                        return result;
                    }

                    // Rethrows any exception the Stub recorded. It must run first because the
                    // exception header precedes the result in the reply.
                    reply.readException();
                    // Marker 0 means the remote returned null, so no Bundle follows.
                    if(reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                        return result;
                    }

                    result = null;
                    return result;
                }
                finally {
                    // The reply is recycled before the data; both happen on every return path,
                    // including the default-implementation branch.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public Bundle callFeature(IBinder token, String feature, String key, Bundle parameters) throws RemoteException {
                Bundle result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    data.writeString(feature);
                    data.writeString(key);
                    if(parameters != null) {
                        data.writeInt(1);
                        parameters.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // Same fallback rule as call: the default implementation is used only when
                    // transact reports the code unhandled.
                    if(!this.mRemote.transact(TRANSACTION_callFeature, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().callFeature(token, feature, key, parameters);
                        return result;
                    }

                    reply.readException();
                    if(reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                        return result;
                    }

                    result = null;
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only the token is sent; the reply carries the link as a binder.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public IEventLink getEventLink(IBinder token) throws RemoteException {
                IEventLink result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(!this.mRemote.transact(TRANSACTION_getEventLink, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().getEventLink(token);
                        return result;
                    }

                    reply.readException();
                    // If the returned binder lives in this process, asInterface gives back the
                    // local object; otherwise it gives a proxy, and null stays null.
                    result = IEventLink.Stub.asInterface(reply.readStrongBinder());
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the same descriptor string that every call writes as its interface token.
             */
            public String getInterfaceDescriptor() {
                return "com.htc.vr.core.IOEMManager";
            }

            @Override  // com.htc.vr.core.IOEMManager
            public IEventLink getManagerEventLink(IBinder token) throws RemoteException {
                IEventLink result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(!this.mRemote.transact(TRANSACTION_getManagerEventLink, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().getManagerEventLink(token);
                        return result;
                    }

                    reply.readException();
                    // Built the same way as getEventLink's result, from the binder the remote
                    // wrote.
                    result = IEventLink.Stub.asInterface(reply.readStrongBinder());
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public IStateLink getStateLink(IBinder token) throws RemoteException {
                IStateLink result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(!this.mRemote.transact(TRANSACTION_getStateLink, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().getStateLink(token);
                        return result;
                    }

                    reply.readException();
                    // Converted through IStateLink's asInterface, so a null binder gives null.
                    result = IStateLink.Stub.asInterface(reply.readStrongBinder());
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Only a data Parcel is obtained, because a one-way call has no reply to read.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public void notify(IBinder token, String sub, String method, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    data.writeString(sub);
                    data.writeString(method);
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // With FLAG_ONEWAY and a null reply, transact returns without waiting for the
                    // remote method, and there is no readException because nothing comes back.
                    if(!this.mRemote.transact(TRANSACTION_notify, data, null, IBinder.FLAG_ONEWAY) && IOEMManager.Stub.getDefaultImpl() != null) {
                        IOEMManager.Stub.getDefaultImpl().notify(token, sub, method, params);
                        return;
                    }

                }
                finally {
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void notifyFeature(IBinder token, String feature, String params, Bundle key) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    data.writeString(feature);
                    data.writeString(params);
                    if(key != null) {
                        data.writeInt(1);
                        key.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // One-way like notify; the optional Bundle argument named key is the last
                    // field written.
                    if(!this.mRemote.transact(TRANSACTION_notifyFeature, data, null, IBinder.FLAG_ONEWAY) && IOEMManager.Stub.getDefaultImpl() != null) {
                        IOEMManager.Stub.getDefaultImpl().notifyFeature(token, feature, params, key);
                        return;
                    }

                }
                finally {
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean register(IBinder token, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The result starts true and is cleared only when the reply int is 0, so any
                // nonzero int reads as true. For example, a reply of 1 gives true and 0 gives
                // false.
                boolean result = true;
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(TRANSACTION_register, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().register(token, params);
                        return result;
                    }

                    reply.readException();
                    // This read happens only after readException, so a remote exception is thrown
                    // instead of being read as false.
                    if(reply.readInt() == 0) {
                        result = false;
                    }

                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean registerClientDataLocked(IBinder token, IVRCustomizedOEMClient_api1 client, Bundle params) throws RemoteException {
                IBinder clientBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = true;
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    // A null client is sent as a null binder, which the Stub's asInterface turns
                    // back into a null client.
                    if(client != null) {
                        clientBinder = client.asBinder();
                    }

                    // The client binder goes after the token and before the marker, matching the
                    // Stub's read order.
                    data.writeStrongBinder(clientBinder);
                    if(params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(TRANSACTION_registerClientDataLocked, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().registerClientDataLocked(token, client, params);
                        return result;
                    }

                    reply.readException();
                    if(reply.readInt() == 0) {
                        result = false;
                    }

                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean registerConsumer(IBinder token, IVROEMProviderClient client, Bundle pram) throws RemoteException {
                IBinder clientBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Same true-unless-0 rule as register for the reply int.
                boolean result = true;
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(client != null) {
                        clientBinder = client.asBinder();
                    }

                    data.writeStrongBinder(clientBinder);
                    if(pram != null) {
                        data.writeInt(1);
                        pram.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(TRANSACTION_registerConsumer, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        result = IOEMManager.Stub.getDefaultImpl().registerConsumer(token, client, pram);
                        return result;
                    }

                    reply.readException();
                    if(reply.readInt() == 0) {
                        result = false;
                    }

                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * One-way, so only a data Parcel is used; a null bitmap is sent as marker 0.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public void setScreenshotBitmap(IBinder token, Bitmap bm) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(bm != null) {
                        data.writeInt(1);
                        bm.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // The default implementation receives the original Bitmap object, not one
                    // rebuilt from the Parcel.
                    if(!this.mRemote.transact(TRANSACTION_setScreenshotBitmap, data, null, IBinder.FLAG_ONEWAY) && IOEMManager.Stub.getDefaultImpl() != null) {
                        IOEMManager.Stub.getDefaultImpl().setScreenshotBitmap(token, bm);
                        return;
                    }

                }
                finally {
                    data.recycle();
                }
            }

            /**
             * Even though it returns nothing, this call is two-way: it waits for the remote and
             * surfaces remote exceptions through readException.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public void unregister(IBinder token) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(!this.mRemote.transact(TRANSACTION_unregister, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        IOEMManager.Stub.getDefaultImpl().unregister(token);
                        return;
                    }

                    // The reply holds only the exception header; there is no result to read.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean unregisterClientLocked(IBinder token, IVRCustomizedOEMClient_api1 client) throws RemoteException {
                IBinder clientBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // The result starts false and is set true only when the reply int is nonzero.
                boolean result = false;
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(client != null) {
                        clientBinder = client.asBinder();
                    }

                    data.writeStrongBinder(clientBinder);
                    // The test is the inverse of the other methods' test. The reply is read when
                    // transact handled the code or no default implementation exists, and otherwise
                    // the call goes to the default implementation below, so the behavior is the
                    // same.
                    if(this.mRemote.transact(TRANSACTION_unregisterClientLocked, data, reply, 0) || IOEMManager.Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if(reply.readInt() != 0) {
                            result = true;
                            return result;
                        }

                        return result;
                    }

                    // Reached only when transact returned false and a default implementation is
                    // set.
                    result = IOEMManager.Stub.getDefaultImpl().unregisterClientLocked(token, client);
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void unregisterConsumer(IBinder token, IVROEMProviderClient client) throws RemoteException {
                IBinder clientBinder = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.core.IOEMManager");
                    data.writeStrongBinder(token);
                    if(client != null) {
                        clientBinder = client.asBinder();
                    }

                    data.writeStrongBinder(clientBinder);
                    // Same fallback rule: the default implementation handles the call only when
                    // the remote reports the code unhandled.
                    if(!this.mRemote.transact(TRANSACTION_unregisterConsumer, data, reply, 0) && IOEMManager.Stub.getDefaultImpl() != null) {
                        IOEMManager.Stub.getDefaultImpl().unregisterConsumer(token, client);
                        return;
                    }

                    // Nothing but the exception header is read, since the remote method returns
                    // void.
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
 * Every method returns null or false or does nothing, and asBinder returns null. It can be
 * installed with setDefaultImpl as the fallback; for example, a Proxy register call whose remote
 * does not handle code 1 would then return false.
 */
public class Default implements IOEMManager {
            @Override  // android.os.IInterface
            public IBinder asBinder() {
                return null;
            }

            /**
             * Returning null matches what a Proxy call yields when the remote writes marker 0, so
             * callers handle both the same way.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public Bundle call(IBinder token, String sub, String method, Bundle params) throws RemoteException {
                return null;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public Bundle callFeature(IBinder token, String feature, String key, Bundle parameters) throws RemoteException {
                return null;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public IEventLink getEventLink(IBinder token) throws RemoteException {
                return null;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public IEventLink getManagerEventLink(IBinder token) throws RemoteException {
                return null;
            }

            /**
             * A null link here matches the null a Proxy returns when the remote writes a null
             * binder.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public IStateLink getStateLink(IBinder token) throws RemoteException {
                return null;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void notify(IBinder token, String sub, String method, Bundle params) throws RemoteException {
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void notifyFeature(IBinder token, String feature, String params, Bundle key) throws RemoteException {
            }

            /**
             * False is the same value a Proxy register call returns when the remote writes 0.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public boolean register(IBinder token, Bundle params) throws RemoteException {
                return false;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean registerClientDataLocked(IBinder token, IVRCustomizedOEMClient_api1 client, Bundle params) throws RemoteException {
                return false;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public boolean registerConsumer(IBinder token, IVROEMProviderClient client, Bundle pram) throws RemoteException {
                return false;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void setScreenshotBitmap(IBinder token, Bitmap bm) throws RemoteException {
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void unregister(IBinder token) throws RemoteException {
            }

            /**
             * False is also the starting value of the Proxy's result, so a fallback here and a
             * remote reply of 0 look alike.
             */
            @Override  // com.htc.vr.core.IOEMManager
            public boolean unregisterClientLocked(IBinder token, IVRCustomizedOEMClient_api1 client) throws RemoteException {
                return false;
            }

            @Override  // com.htc.vr.core.IOEMManager
            public void unregisterConsumer(IBinder token, IVROEMProviderClient client) throws RemoteException {
            }
        }
}
