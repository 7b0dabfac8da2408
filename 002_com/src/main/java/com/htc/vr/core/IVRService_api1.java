/*
 * Defines the Binder contract for a runtime service with eighteen operations, split between a
 * receiving Stub and a sending Proxy. A caller calls a Proxy method, which writes the interface
 * token and its arguments into a Parcel and sends them under that operation's transaction code. On
 * the other process, Stub.onTransact checks the token, reads the arguments in the same order,
 * calls the abstract implementation and writes an exception header followed by the result, which
 * the Proxy reads back in that order. Nullable Bundle and descriptor values travel behind a 1/0
 * presence int, while interface-typed values travel as strong binders and are rewrapped with the
 * matching asInterface. Both ends must agree on the descriptor, the transaction codes and the
 * per-operation field order, or the reads misalign.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Version 1 of the runtime service. The client's {@link IVRClient_api1} identifies it on the calls
 * that take one and receives the server's callbacks.
 */
public interface IVRService_api1 extends IInterface {
    /**
     * The result is written with writeString and read with readString, so a null version string
     * reaches the caller as null rather than as an empty string.
     */
    String getApiVersion() throws RemoteException;
    /**
     * info may be null; it is framed by a presence int so the receiving side can tell a missing
     * Bundle from an empty one.
     */
    void registerClient(IVRClient_api1 client, Bundle info) throws RemoteException;
    void unregisterClient(IVRClient_api1 client) throws RemoteException;
    /**
     * validate crosses the process boundary as an int, 1 for true and 0 for false, and the Stub
     * treats any nonzero value as true.
     */
    void startServer(IVRClient_api1 client, boolean validate) throws RemoteException;
    void stopServer(IVRClient_api1 client) throws RemoteException;
    void resumeServer(IVRClient_api1 client) throws RemoteException;
    void suspendServer(IVRClient_api1 client) throws RemoteException;
    void notifyClientFocusd(IVRClient_api1 client, boolean focused) throws RemoteException;
    /**
     * The descriptor is written with PARCELABLE_WRITE_RETURN_VALUE, so on the serving side
     * ParcelFileDescriptor closes its own copy once written; the implementation must not keep
     * using the descriptor it returns.
     */
    ParcelFileDescriptor makeConnection() throws RemoteException;
    Bundle getConfigBundle(String key) throws RemoteException;
    String getConfigData(String fileName) throws RemoteException;
    /**
     * Only the binder of the returned extension crosses the boundary; the caller gets either the
     * local object or a new IVRServiceExtension_api1 Proxy around it.
     */
    IVRServiceExtension_api1 getExtension_2() throws RemoteException;
    Bundle getClientConfiguration(IVRClient_api1 client) throws RemoteException;
    IVRCompositorManager getCompositorManager(IVRClient_api1 client) throws RemoteException;
    IVRCameraManager getCameraManager(IVRClient_api1 client) throws RemoteException;
    IVRAssetManager getAssetManager(IVRClient_api1 client) throws RemoteException;
    /**
     * Unlike the other getters this returns the bare IBinder, so the caller has to wrap it with
     * whatever interface the named module speaks.
     */
    IBinder getPluginModule(IVRClient_api1 client, String moduleName) throws RemoteException;
    /**
     * Takes no client argument; the Bundle alone carries the report and may be null.
     */
    void doANRNotify(Bundle info) throws RemoteException;

    /**
     * Receiving side. onTransact reads each call in the order the matching Proxy method wrote it.
     */
    abstract class Stub extends Binder implements IVRService_api1 {
        /**
         * Used as the interface token every Proxy call writes first, as the value enforceInterface
         * checks, as the reply to INTERFACE_TRANSACTION and as the key for attachInterface and
         * queryLocalInterface, so it must be identical in both processes.
         */
        private static final String DESCRIPTOR = "com.htc.vr.core.IVRService_api1";

        /**
         * Registering this object under DESCRIPTOR is what lets queryLocalInterface on the same
         * binder return it, which gives asInterface its in-process shortcut.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null for a null binder, the local object when it lives in this process, else a Proxy.
         */
        public static IVRService_api1 asInterface(IBinder obj) {
            if (obj == null) return null;
            // Non-null only when the binder is a Stub living in this process; the instanceof check
            // keeps an object registered under the same descriptor but of another type from being
            // cast.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRService_api1)
                return (IVRService_api1)iface;

            // A binder from another process gets a fresh Proxy on each call; nothing here caches
            // it.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub itself is the Binder, so handing it to writeStrongBinder exposes this
            // object to other processes.
            return this;
        }

        /** Codes are positional: new operations go at the end, existing ones keep their number. */
        static final int TRANSACTION_getApiVersion = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * FIRST_CALL_TRANSACTION is 1, so registerClient uses 2 and the sequence ends with
         * doANRNotify at 18; the sending and receiving sides read these same constants, so both
         * must be built from the same interface.
         */
        static final int TRANSACTION_registerClient = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_unregisterClient = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startServer = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_stopServer = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_resumeServer = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_suspendServer = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_notifyClientFocusd = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_makeConnection = (IBinder.FIRST_CALL_TRANSACTION + 8);
        static final int TRANSACTION_getConfigBundle = (IBinder.FIRST_CALL_TRANSACTION + 9);
        static final int TRANSACTION_getConfigData = (IBinder.FIRST_CALL_TRANSACTION + 10);
        static final int TRANSACTION_getExtension_2 = (IBinder.FIRST_CALL_TRANSACTION + 11);
        static final int TRANSACTION_getClientConfiguration = (IBinder.FIRST_CALL_TRANSACTION + 12);
        static final int TRANSACTION_getCompositorManager = (IBinder.FIRST_CALL_TRANSACTION + 13);
        static final int TRANSACTION_getCameraManager = (IBinder.FIRST_CALL_TRANSACTION + 14);
        static final int TRANSACTION_getAssetManager = (IBinder.FIRST_CALL_TRANSACTION + 15);
        static final int TRANSACTION_getPluginModule = (IBinder.FIRST_CALL_TRANSACTION + 16);
        /**
         * Last code in use; an operation added later would take FIRST_CALL_TRANSACTION + 18 so
         * that the numbers already in use do not shift.
         */
        static final int TRANSACTION_doANRNotify = (IBinder.FIRST_CALL_TRANSACTION + 17);

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // Each case consumes exactly the fields its Proxy method wrote, in the same order; a
            // code not listed here falls through to Binder's default handling.
            switch (code) {
                // Answered before any token check, so a remote side can ask which interface this
                // binder implements without knowing it beforehand.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getApiVersion: {
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR, so a call meant for another interface never reaches the
                    // implementation.
                    data.enforceInterface(DESCRIPTOR);
                    String ret = getApiVersion();
                    // The no-exception header goes before the result because the Proxy calls
                    // readException before reading the value; if the implementation throws, this
                    // line is skipped and no result is written.
                    reply.writeNoException();
                    reply.writeString(ret);
                    return true;
                }
                case TRANSACTION_registerClient: {
                    data.enforceInterface(DESCRIPTOR);
                    // A null client written by the Proxy comes back as a null binder, and
                    // asInterface then yields null, so the implementation must accept a null
                    // client.
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    Bundle info = null;
                    // A zero flag leaves info null and reads nothing more; a nonzero flag means
                    // the Bundle follows directly in the same Parcel.
                    if (data.readInt() != 0)
                        info = Bundle.CREATOR.createFromParcel(data);
                    registerClient(client, info);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterClient: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    unregisterClient(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Mirrors the Proxy's 1/0 encoding; for example a sent 1 becomes true and a
                    // sent 0 becomes false.
                    boolean validate = data.readInt() != 0;
                    startServer(client, validate);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    stopServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_resumeServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    resumeServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_suspendServer: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    suspendServer(client);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_notifyClientFocusd: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Same 1/0 boolean encoding as in startServer, read after the client binder
                    // because the Proxy writes it after.
                    boolean focused = data.readInt() != 0;
                    notifyClientFocusd(client, focused);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_makeConnection: {
                    data.enforceInterface(DESCRIPTOR);
                    ParcelFileDescriptor ret = makeConnection();
                    reply.writeNoException();
                    // A null descriptor is sent as the single int 0 with no payload, which the
                    // Proxy turns back into null.
                    if (ret != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE tells the descriptor it is being written
                        // as a return value, so it closes itself on this side after writing.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getConfigBundle: {
                    data.enforceInterface(DESCRIPTOR);
                    // readString returns null when the Proxy wrote a null key, so getConfigBundle
                    // can receive null.
                    String key = data.readString();
                    Bundle ret = getConfigBundle(key);
                    reply.writeNoException();
                    if (ret != null) {
                        reply.writeInt(1);
                        // Unlike the descriptor case, the flag has no closing effect on a Bundle;
                        // the Bundle is only flattened into the reply.
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getConfigData: {
                    data.enforceInterface(DESCRIPTOR);
                    // fileName arrives as written by the Proxy and is handed to the implementation
                    // unchanged; it can be null.
                    String fileName = data.readString();
                    String ret = getConfigData(fileName);
                    reply.writeNoException();
                    reply.writeString(ret);
                    return true;
                }
                case TRANSACTION_getExtension_2: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRServiceExtension_api1 ret = getExtension_2();
                    reply.writeNoException();
                    // A null extension is sent as a null binder, which the Proxy's asInterface
                    // maps back to null.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getClientConfiguration: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    Bundle ret = getClientConfiguration(client);
                    reply.writeNoException();
                    // Same presence framing as getConfigBundle: 1 then the Bundle, or 0 alone for
                    // null.
                    if (ret != null) {
                        reply.writeInt(1);
                        ret.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    }
                    else
                        reply.writeInt(0);
                    return true;
                }
                case TRANSACTION_getCompositorManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    IVRCompositorManager ret = getCompositorManager(client);
                    reply.writeNoException();
                    // Only the manager's binder is sent; the caller rebuilds an
                    // IVRCompositorManager around it with that type's asInterface.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getCameraManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    IVRCameraManager ret = getCameraManager(client);
                    reply.writeNoException();
                    // Same binder-or-null encoding as the compositor manager, read back with
                    // IVRCameraManager's asInterface.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getAssetManager: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    IVRAssetManager ret = getAssetManager(client);
                    reply.writeNoException();
                    // Same binder-or-null encoding, read back with IVRAssetManager's asInterface.
                    reply.writeStrongBinder(ret != null ? ret.asBinder() : null);
                    return true;
                }
                case TRANSACTION_getPluginModule: {
                    data.enforceInterface(DESCRIPTOR);
                    IVRClient_api1 client = IVRClient_api1.Stub.asInterface(data.readStrongBinder());
                    // Read after the client binder, matching the order the Proxy writes them.
                    String moduleName = data.readString();
                    IBinder ret = getPluginModule(client, moduleName);
                    reply.writeNoException();
                    // The result is already an IBinder, so it is written as is, null included.
                    reply.writeStrongBinder(ret);
                    return true;
                }
                case TRANSACTION_doANRNotify: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle info = null;
                    // Same presence framing as registerClient's info: zero leaves info null.
                    if (data.readInt() != 0)
                        info = Bundle.CREATOR.createFromParcel(data);
                    doANRNotify(info);
                    reply.writeNoException();
                    return true;
                }
                default:
                    // Binder's default handles the remaining system codes and returns false for a
                    // code it does not know, which the sending side sees as an unknown
                    // transaction.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Sending side. Each method writes the token and its arguments, sends them and reads the reply.
         */
        private static class Proxy implements IVRService_api1 {
            /**
             * The remote binder every Proxy call transacts on; set once in the constructor.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing this Proxy into another call sends
                // the original service binder, not the Proxy.
                return mRemote;
            }

            /**
             * Not part of the interface; gives the same descriptor the Stub checks, for callers
             * holding the concrete Proxy.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public String getApiVersion() throws RemoteException {
                // Parcels come from a pool; the finally block returns both even when transact or
                // readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 make this a two-way call that blocks until the Stub has written the
                    // reply.
                    mRemote.transact(TRANSACTION_getApiVersion, _data, _reply, 0);
                    // Rethrows an exception the remote side wrote into the reply before any result
                    // is read, so a failed call never returns a value.
                    _reply.readException();
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerClient(IVRClient_api1 client, Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null client is sent as a null binder; otherwise the client's binder is
                    // sent so the Stub can rebuild an IVRClient_api1 around it.
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    if (info != null) {
                        // The flag 1 precedes the Bundle so the Stub knows to read it; flags 0
                        // marks it as an argument rather than a return value.
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    // Nothing is read from the reply but the exception header, yet the call still
                    // waits for the Stub to finish.
                    mRemote.transact(TRANSACTION_registerClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterClient(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_unregisterClient, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void startServer(IVRClient_api1 client, boolean validate) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // Encodes the boolean as 1 or 0, matching the Stub's nonzero test.
                    _data.writeInt(validate ? 1 : 0);
                    mRemote.transact(TRANSACTION_startServer, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void stopServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_stopServer, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void resumeServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_resumeServer, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void suspendServer(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_suspendServer, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void notifyClientFocusd(IVRClient_api1 client, boolean focused) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // focused is written after the client binder, the order the Stub reads them
                    // in.
                    _data.writeInt(focused ? 1 : 0);
                    mRemote.transact(TRANSACTION_notifyClientFocusd, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public ParcelFileDescriptor makeConnection() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_makeConnection, _data, _reply, 0);
                    _reply.readException();
                    // A nonzero flag means the Stub wrote a descriptor right after it; 0 means the
                    // service returned null.
                    if (_reply.readInt() != 0)
                        return ParcelFileDescriptor.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getConfigBundle(String key) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // writeString accepts null, so a null key reaches the Stub as null.
                    _data.writeString(key);
                    mRemote.transact(TRANSACTION_getConfigBundle, _data, _reply, 0);
                    _reply.readException();
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public String getConfigData(String fileName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // fileName is sent as the only argument after the token; the reply holds a
                    // string or null.
                    _data.writeString(fileName);
                    mRemote.transact(TRANSACTION_getConfigData, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRServiceExtension_api1 getExtension_2() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getExtension_2, _data, _reply, 0);
                    _reply.readException();
                    // If the extension lives in this process, asInterface returns the object
                    // itself; otherwise it wraps the binder in an IVRServiceExtension_api1 Proxy.
                    return IVRServiceExtension_api1.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public Bundle getClientConfiguration(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getClientConfiguration, _data, _reply, 0);
                    _reply.readException();
                    // Same presence framing the Stub writes: 0 gives null, nonzero means a Bundle
                    // follows.
                    if (_reply.readInt() != 0)
                        return Bundle.CREATOR.createFromParcel(_reply);
                    return null;
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRCompositorManager getCompositorManager(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getCompositorManager, _data, _reply, 0);
                    _reply.readException();
                    // A null binder in the reply yields a null manager; a remote one becomes an
                    // IVRCompositorManager wrapper.
                    return IVRCompositorManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRCameraManager getCameraManager(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getCameraManager, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilt with IVRCameraManager's asInterface, which maps a null binder to
                    // null.
                    return IVRCameraManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IVRAssetManager getAssetManager(IVRClient_api1 client) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    mRemote.transact(TRANSACTION_getAssetManager, _data, _reply, 0);
                    _reply.readException();
                    // Rebuilt with IVRAssetManager's asInterface, which maps a null binder to
                    // null.
                    return IVRAssetManager.Stub.asInterface(_reply.readStrongBinder());
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public IBinder getPluginModule(IVRClient_api1 client, String moduleName) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeStrongBinder(client != null ? client.asBinder() : null);
                    // moduleName follows the client binder, the order the Stub reads them in.
                    _data.writeString(moduleName);
                    mRemote.transact(TRANSACTION_getPluginModule, _data, _reply, 0);
                    _reply.readException();
                    // Returned without wrapping, so the caller picks the interface for the module
                    // binder.
                    return _reply.readStrongBinder();
                }
                finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void doANRNotify(Bundle info) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 presence framing as registerClient, here with the Bundle as the
                    // only argument.
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    }
                    else
                        _data.writeInt(0);
                    mRemote.transact(TRANSACTION_doANRNotify, _data, _reply, 0);
                    _reply.readException();
                }
                finally {
                    _reply.recycle();
                    // Runs after the reply is fully read or an exception is thrown, so no value
                    // read from _reply is used after it is recycled.
                    _data.recycle();
                }
            }
        }
    }
}
