/*
 * Defines a Binder contract for a provider component and both ends of it. A client can start and
 * stop the provider, read its version, info Bundle and two link objects, send named calls and
 * one-way notifications with Bundle payloads, and register or unregister callback consumers. Stub
 * is the receiving side: onTransact picks a case by transaction code, reads the arguments from the
 * Parcel, calls the matching abstract method and writes the result back. Proxy is the sending
 * side: it writes the same fields in the same order, sends them through the remote IBinder and
 * reads the reply. When the remote side does not handle a code, Proxy hands the call to a
 * process-wide default implementation if one was set, and Default supplies one whose methods all
 * return neutral values.
 */
package com.htc.vr.component;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.htc.vr.core.IEventLink;
import com.htc.vr.core.IStateLink;
import com.htc.vr.core.IVROEMProviderClient;

public interface IOEMProvider extends IInterface {
    /**
     * Request/response entry point keyed by a method string. Any of the three arguments and the
     * returned Bundle may be null, because both ends encode a Bundle as an int flag followed by
     * the Bundle only when the flag is nonzero.
     */
    Bundle call(String method, String arg, Bundle extras) throws RemoteException;

    
    IEventLink getEventLink() throws RemoteException;

    
    Bundle getProviderInfo() throws RemoteException;

    
    IStateLink getStateLink() throws RemoteException;

    
    int getVersion() throws RemoteException;

    
    /**
     * Counterpart of call that returns nothing. Proxy sends it one-way, so the caller neither
     * waits for the implementation nor receives an exception it throws.
     */
    void notify(String method, String arg, Bundle extras) throws RemoteException;

    
    /**
     * The consumer crosses the process boundary as its binder and is rebuilt on the receiving side
     * with IVROEMProviderClient.Stub.asInterface. The returned flag is whatever the implementation
     * reports.
     */
    boolean registerConsumer(IVROEMProviderClient consumer, Bundle options) throws RemoteException;

    
    boolean start() throws RemoteException;

    
    void stop() throws RemoteException;

    
    void unregisterConsumer(IVROEMProviderClient consumer) throws RemoteException;

    /**
     * Base for the implementing side. A subclass implements the interface methods and is handed
     * out as an IBinder, since asBinder returns the Stub itself.
     */
    public abstract class Stub extends Binder implements IOEMProvider {
        /**
         * The same text appears as a literal in every enforceInterface, writeInterfaceToken and
         * queryLocalInterface call below. All occurrences must stay identical, because
         * enforceInterface rejects a request whose token differs and queryLocalInterface looks the
         * object up by this string.
         */
        private static final java.lang.String DESCRIPTOR = "com.htc.vr.component.IOEMProvider";
        /**
         * Wire codes shared by Stub and Proxy. Both must use the same value for each method, or a
         * call made through one build lands on the wrong case in another. The codes do not follow
         * declaration order: call is 8 while getVersion is 1.
         */
        static final int TRANSACTION_call = 8;
        static final int TRANSACTION_getEventLink = 6;
        static final int TRANSACTION_getProviderInfo = 10;
        static final int TRANSACTION_getStateLink = 7;
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_notify = 9;
        static final int TRANSACTION_registerConsumer = 4;
        static final int TRANSACTION_start = 2;
        static final int TRANSACTION_stop = 3;
        static final int TRANSACTION_unregisterConsumer = 5;

        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on it finds
            // the local implementation, letting asInterface skip parceling inside one process.
            this.attachInterface(this, "com.htc.vr.component.IOEMProvider");
        }

        /**
         * Turns a raw binder into the interface. A null binder gives null.
         */
        public static IOEMProvider asInterface(IBinder obj) {
            if(obj == null) {
                return null;
            }

            IInterface local = obj.queryLocalInterface("com.htc.vr.component.IOEMProvider");
            // A binder from this process yields the implementing object itself, so calls run
            // directly. A binder from another process, or one registered under this descriptor as
            // a different type, is wrapped in a new Proxy that parcels every call.
            return local == null || !(local instanceof IOEMProvider) ? new IOEMProvider.Stub.Proxy(obj) : (IOEMProvider)local;
        }

        /**
         * Sets the fallback that every Proxy uses when the remote side reports a code as
         * unhandled. It can be set only once: a second non-null call throws, and so does any call,
         * even with null, once a value is stored.
         */
        public static boolean setDefaultImpl(IOEMProvider impl) {
            if(IOEMProvider.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }

            // A null argument leaves the fallback unset and returns false, so a later non-null
            // call can still succeed.
            if(impl != null) {
                IOEMProvider.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }

            return false;
        }

        public IBinder asBinder() {
            return this;
        }

        public static IOEMProvider getDefaultImpl() {
            return IOEMProvider.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Dispatches one incoming request. Each case reads arguments in exactly the order the
         * matching Proxy method writes them, then writes writeNoException before any result,
         * because Proxy calls readException before reading the value.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // INTERFACE_TRANSACTION is the Binder query for the descriptor and is answered at the
            // end, outside the switch.
            if(code != INTERFACE_TRANSACTION) {
                switch(code) {
                    case TRANSACTION_getProviderInfo: {
                        // Checks the interface token that Proxy writes first. A request carrying a
                        // different token is refused before any argument is read.
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        Bundle providerInfo = this.getProviderInfo();
                        reply.writeNoException();
                        // A null result is sent as a single 0. Otherwise a 1 is followed by the
                        // Bundle, which is the layout Proxy.getProviderInfo expects.
                        if(providerInfo != null) {
                            reply.writeInt(1);
                            // PARCELABLE_WRITE_RETURN_VALUE marks the Bundle as a return value
                            // rather than an argument.
                            providerInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                        }
                        else {
                            reply.writeInt(0);
                        }

                        return true;
                    }
                    case TRANSACTION_notify: {
                        // Proxy sends notify one-way, so this case writes nothing to reply. The
                        // caller is not waiting for an acknowledgement or an exception.
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        String method = data.readString();
                        String arg = data.readString();
                        Bundle extras = null;
                        // A 0 flag means the caller passed null extras and no Bundle follows. For
                        // example, Proxy.call with null extras writes two strings and then 0, and
                        // this case passes null on to notify.
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        this.notify(method, arg, extras);
                        return true;
                    }
                    case TRANSACTION_call: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        String method = data.readString();
                        String arg = data.readString();
                        Bundle extras = null;
                        if(data.readInt() != 0) {
                            extras = Bundle.CREATOR.createFromParcel(data);
                        }

                        Bundle result = this.call(method, arg, extras);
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
                    case TRANSACTION_getStateLink: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        IStateLink stateLink = this.getStateLink();
                        reply.writeNoException();
                        // A missing link is sent as a null binder. The receiver then gets whatever
                        // IStateLink.Stub.asInterface returns for null.
                        IBinder stateBinder = stateLink != null ? stateLink.asBinder() : null;
                        reply.writeStrongBinder(stateBinder);
                        return true;
                    }
                    case TRANSACTION_getEventLink: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        IEventLink eventLink = this.getEventLink();
                        reply.writeNoException();
                        IBinder eventBinder = eventLink != null ? eventLink.asBinder() : null;
                        reply.writeStrongBinder(eventBinder);
                        return true;
                    }
                    case TRANSACTION_unregisterConsumer: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        // The consumer is rebuilt from the binder the caller sent, so the
                        // implementation sees a proxy, or the local object if the caller shares
                        // its process.
                        this.unregisterConsumer(IVROEMProviderClient.Stub.asInterface(data.readStrongBinder()));
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_registerConsumer: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        IVROEMProviderClient consumer = IVROEMProviderClient.Stub.asInterface(data.readStrongBinder());
                        Bundle options = null;
                        if(data.readInt() != 0) {
                            options = Bundle.CREATOR.createFromParcel(data);
                        }

                        boolean registered = this.registerConsumer(consumer, options);
                        reply.writeNoException();
                        // A boolean is sent as 1 or 0. Proxy treats any nonzero value as true.
                        reply.writeInt(registered ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_stop: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        this.stop();
                        reply.writeNoException();
                        return true;
                    }
                    case TRANSACTION_start: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        boolean started = this.start();
                        reply.writeNoException();
                        reply.writeInt(started ? 1 : 0);
                        return true;
                    }
                    case TRANSACTION_getVersion: {
                        data.enforceInterface("com.htc.vr.component.IOEMProvider");
                        int version = this.getVersion();
                        reply.writeNoException();
                        reply.writeInt(version);
                        return true;
                    }
                }

                // Codes not listed above go to Binder's own handling. A false result reaches Proxy
                // as a failed transact, which is what triggers the default-implementation
                // fallback.
                return super.onTransact(code, data, reply, flags);
            }

            // Answers the descriptor query with the interface token.
            reply.writeString("com.htc.vr.component.IOEMProvider");
            return true;
        }

        private static class Proxy implements IOEMProvider {
            private IBinder mRemote;
            /**
             * Shared by every Proxy in the process and written only through Stub.setDefaultImpl.
             */
            public static IOEMProvider sDefaultImpl;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The three parameters are written in the same positions that Stub's call case reads
             * as method, arg and extras.
             */
            public Bundle call(String event, String success, Bundle message) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // Goes first in every request so that Stub's enforceInterface can check it
                    // before reading arguments.
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    data.writeString(event);
                    data.writeString(success);
                    if(message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // transact returns false when the remote side reports the code as unhandled.
                    // Only then, and only if a default is set, the call is repeated locally. If no
                    // default is set, the code goes on to read the reply as usual.
                    if(!this.mRemote.transact(TRANSACTION_call, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        return IOEMProvider.Stub.getDefaultImpl().call(event, success, message);
                    }

                    // Rethrows an exception the remote side reported; otherwise consumes the
                    // marker that writeNoException wrote, so the result read next lines up.
                    reply.readException();
                    Bundle result = null;
                    if(reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    // Runs on every exit, including the fallback return and exceptions, so each
                    // Parcel obtained above goes back to the pool exactly once.
                    reply.recycle();
                    data.recycle();
                }
            }

            public IEventLink getEventLink() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_getEventLink, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        return IOEMProvider.Stub.getDefaultImpl().getEventLink();
                    }

                    reply.readException();
                    // The reply carries only a binder, possibly null, which is wrapped into an
                    // IEventLink on this side.
                    return IEventLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return "com.htc.vr.component.IOEMProvider";
            }

            public Bundle getProviderInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_getProviderInfo, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        return IOEMProvider.Stub.getDefaultImpl().getProviderInfo();
                    }

                    reply.readException();
                    Bundle result = null;
                    if(reply.readInt() != 0) {
                        result = Bundle.CREATOR.createFromParcel(reply);
                    }
                    return result;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IStateLink getStateLink() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_getStateLink, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        return IOEMProvider.Stub.getDefaultImpl().getStateLink();
                    }

                    reply.readException();
                    return IStateLink.Stub.asInterface(reply.readStrongBinder());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_getVersion, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        return IOEMProvider.Stub.getDefaultImpl().getVersion();
                    }

                    reply.readException();
                    // The version travels as a bare int with no null flag, so 0 here may mean the
                    // implementation returned 0.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void notify(String event, String success, Bundle message) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    data.writeString(event);
                    data.writeString(success);
                    if(message != null) {
                        data.writeInt(1);
                        message.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    // one-way transaction, no reply parcel
                    if(!this.mRemote.transact(TRANSACTION_notify, data, null, IBinder.FLAG_ONEWAY) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        // The fallback runs only when transact reports the code as unhandled. A
                        // one-way send that the remote side accepts gives no further feedback.
                        IOEMProvider.Stub.getDefaultImpl().notify(event, success, message);
                    }

                    return;
                }
                finally {
                    // Only the request Parcel exists here, because a one-way call has no reply to
                    // read.
                    data.recycle();
                }
            }

            public boolean registerConsumer(IVROEMProviderClient consumer, Bundle options) throws RemoteException {
                boolean registered;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    // A null consumer is sent as a null binder, and the receiving side rebuilds
                    // the consumer from that binder.
                    IBinder consumerBinder = consumer != null ? consumer.asBinder() : null;
                    data.writeStrongBinder(consumerBinder);
                    if(options != null) {
                        data.writeInt(1);
                        options.writeToParcel(data, 0);
                    }
                    else {
                        data.writeInt(0);
                    }

                    if(!this.mRemote.transact(TRANSACTION_registerConsumer, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        registered = IOEMProvider.Stub.getDefaultImpl().registerConsumer(consumer, options);
                        return registered;
                    }

                    reply.readException();
                    // For example, a reply of 1 gives true. Any other nonzero value also gives
                    // true, and 0 gives false.
                    int result = reply.readInt();
                    if(result == 0) {
                        registered = false;
                    }
                    else {
                        registered = true;
                    }

                    return registered;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void unregisterConsumer(IVROEMProviderClient consumer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    IBinder consumerBinder = consumer != null ? consumer.asBinder() : null;
                    data.writeStrongBinder(consumerBinder);
                    // On fallback the default implementation receives the original consumer
                    // object, not a binder round-trip of it.
                    if(!this.mRemote.transact(TRANSACTION_unregisterConsumer, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        IOEMProvider.Stub.getDefaultImpl().unregisterConsumer(consumer);
                        return;
                    }

                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean start() throws RemoteException {
                boolean started;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_start, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        started = IOEMProvider.Stub.getDefaultImpl().start();
                        return started;
                    }

                    reply.readException();
                    // Same decoding as registerConsumer: started stays false unless the reply int
                    // is nonzero.
                    int result = reply.readInt();
                    started = false;
                    if(result != 0) {
                        started = true;
                    }

                    return started;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.htc.vr.component.IOEMProvider");
                    if(!this.mRemote.transact(TRANSACTION_stop, data, reply, 0) && IOEMProvider.Stub.getDefaultImpl() != null) {
                        IOEMProvider.Stub.getDefaultImpl().stop();
                        return;
                    }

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
     * Implementation whose methods all do nothing. Query methods return null, 0 or false and void
     * methods return at once, so it can be passed to setDefaultImpl to give neutral answers when
     * the remote side does not handle a code.
     */
    class Default implements IOEMProvider {
        public Bundle call(String eventId, String eventStatus, Bundle eventMessage) throws RemoteException {
            return null;
        }

        public IEventLink getEventLink() throws RemoteException {
            return null;
        }

        public Bundle getProviderInfo() throws RemoteException {
            return null;
        }

        public IStateLink getStateLink() throws RemoteException {
            return null;
        }

        public int getVersion() throws RemoteException {
            return 0;
        }

        public void notify(String eventId, String eventStatus, Bundle eventMessage) throws RemoteException {
        }

        public boolean registerConsumer(IVROEMProviderClient consumer, Bundle options) throws RemoteException {
            return false;
        }

        /**
         * Returns no binder, so this object cannot itself be sent across processes; it only serves
         * callers in the same process.
         */
        public IBinder asBinder() {
            return null;
        }

        public boolean start() throws RemoteException {
            return false;
        }

        public void stop() throws RemoteException {
        }

        public void unregisterConsumer(IVROEMProviderClient consumer) throws RemoteException {
        }
    }

}
