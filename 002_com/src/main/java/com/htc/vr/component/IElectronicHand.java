/*
 * Declares a Binder interface with seven calls (a version, a shared-memory Bundle per int type,
 * start, stop, an IStateLink, a raw byte array, and an AssetFileDescriptor opened by file name)
 * and the code that carries them between processes. The serving side extends Stub, whose
 * onTransact decodes each numbered transaction, invokes the abstract method and writes the result
 * to the reply. Proxy, used by clients, writes the same fields in the same order, calls transact
 * on the remote IBinder and decodes the reply. asInterface chooses the local object or a Proxy,
 * and a process-wide default implementation, set once, can take calls the remote does not handle.
 */
package com.htc.vr.component;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.htc.vr.core.IStateLink;

public interface IElectronicHand extends IInterface {

    /**
     * Base class for the serving side; subclasses implement the seven methods, and the Binder
     * framework delivers incoming calls to onTransact.
     */
    public static abstract class Stub extends Binder implements IElectronicHand{
        /**
         * Written as the interface token by every Proxy call and checked by enforceInterface in
         * onTransact, so both sides must use the identical string.
         */
        private static final String DESCRIPTOR = "com.htc.vr.component.IElectronicHand";

        /**
         * Transaction codes shared by Stub and Proxy; the number, not the method's position in the
         * interface, selects the call, so renumbering one side alone would route requests to the
         * wrong method.
         */
        static final int TRANSACTION_getVersion = 1;
        static final int TRANSACTION_getSharedMemory = 2;
        static final int TRANSACTION_start = 3;
        static final int TRANSACTION_stop = 4;
        static final int TRANSACTION_getStateLink = 5;
        static final int TRANSACTION_getRawHandTrackerInfo = 6;
        static final int TRANSACTION_loadHandModel = 7;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can return it directly to callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder and the local object itself when the binder lives in this
         * process, in which case calls run directly with no parceling. Any other binder is wrapped
         * in a new Proxy.
         */
        public static IElectronicHand asInterface(IBinder iBinder) {
            if (iBinder == null)
                return null;
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IElectronicHand)
                return (IElectronicHand) iInterface;
            return new Proxy(iBinder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Codes not listed here, including the framework's own system transactions, are
                // passed on to Binder's handling.
                default:
                    return super.onTransact(code, data, reply, flags);
                // Answers the framework's descriptor query, which carries no interface token, so
                // no enforceInterface precedes it.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getVersion:
                    // Every case first checks the interface token the Proxy wrote; a mismatched
                    // caller makes enforceInterface throw before the method runs.
                    data.enforceInterface(DESCRIPTOR);
                    int version = getVersion();
                    // writeNoException must come before the result so that Proxy's readException
                    // finds the status header first.
                    reply.writeNoException();
                    reply.writeInt(version);
                    return true;
                case TRANSACTION_getSharedMemory:
                    data.enforceInterface(DESCRIPTOR);
                    Bundle bundleSharedMemory = getSharedMemory(data.readInt());
                    reply.writeNoException();
                    // A leading 1 or 0 tells the Proxy whether a Bundle follows, since a null
                    // Parcelable cannot be written directly; Proxy.getSharedMemory reads this flag
                    // before deciding whether to unparcel.
                    if (bundleSharedMemory != null) {
                        reply.writeInt(1);
                        bundleSharedMemory.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_start:
                    data.enforceInterface(DESCRIPTOR);
                    boolean started = start();
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false; the Proxy treats any
                    // non-zero value as true.
                    reply.writeInt(started ? 1 : 0);
                    return true;
                case TRANSACTION_stop:
                    data.enforceInterface(DESCRIPTOR);
                    stop();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getStateLink:
                    data.enforceInterface(DESCRIPTOR);
                    IStateLink iStateLink = getStateLink();
                    reply.writeNoException();
                    // Sends the state link as its binder, or null when none is returned, so the
                    // client can rebuild an interface with IStateLink.Stub.asInterface.
                    reply.writeStrongBinder(iStateLink != null ? iStateLink.asBinder() : null);
                    return true;
                case TRANSACTION_getRawHandTrackerInfo:
                    data.enforceInterface(DESCRIPTOR);
                    byte[] rawHandTrackerInfo = getRawHandTrackerInfo();
                    reply.writeNoException();
                    // writeByteArray also accepts a null array, and Proxy's createByteArray
                    // restores it as null.
                    reply.writeByteArray(rawHandTrackerInfo);
                    return true;
                case TRANSACTION_loadHandModel:
                    data.enforceInterface(DESCRIPTOR);
                    AssetFileDescriptor fileDescriptor = loadHandModel(data.readString());
                    reply.writeNoException();
                    if (fileDescriptor != null) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this as a return value; for file
                        // descriptors the platform then closes the local copy after writing it, so
                        // the returned descriptor is no longer usable in this process afterwards.
                        fileDescriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
        }

        /**
         * Installs a process-wide fallback that every Proxy uses when transact reports the code as
         * unhandled. A second install after a successful one throws IllegalStateException. A null
         * argument is ignored and returns false, which leaves a later call free to install one.
         */
        public static boolean setDefaultImpl(IElectronicHand impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IElectronicHand getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IElectronicHand {
            /**
             * Static, so one fallback serves all Proxy instances of this interface; it is written
             * only through Stub.setDefaultImpl.
             */
            public static IElectronicHand sDefaultImpl;
            /**
             * The remote binder that every call is sent through and that asBinder returns.
             */
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return IElectronicHand.Stub.DESCRIPTOR;
            }

            @Override // com.htc.vr.component.IElectronicHand
            public int getVersion() throws RemoteException {
                // Parcels come from the platform pool and are recycled in finally, so they are
                // returned even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    // The reply is decoded when transact returns true or when no fallback exists;
                    // only a false return with a registered default hands the call to
                    // Stub.getDefaultImpl().
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_getVersion, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // Rethrows here any exception the service reported for this call, before
                        // the int result is read.
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().getVersion();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public Bundle getSharedMemory(int handModelType) throws RemoteException {
                Bundle result;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    // The type argument is written after the token, matching the single readInt in
                    // onTransact.
                    data.writeInt(handModelType);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_getSharedMemory, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Reads the presence flag written by the Stub: 0 yields null, otherwise a
                        // Bundle is unparceled from the reply.
                        if (reply.readInt() != 0) {
                            result = Bundle.CREATOR.createFromParcel(reply);
                        } else {
                            result = null;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().getSharedMemory(handModelType);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public boolean start() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result = false;
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_start, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        if (reply.readInt() != 0) {
                            result = true;
                        }
                        return result;
                    }
                    return Stub.getDefaultImpl().start();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public void stop() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_stop, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().stop();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public IStateLink getStateLink() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_getStateLink, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return IStateLink.Stub.asInterface(reply.readStrongBinder());
                    }
                    return Stub.getDefaultImpl().getStateLink();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public byte[] getRawHandTrackerInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_getRawHandTrackerInfo, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.createByteArray();
                    }
                    return Stub.getDefaultImpl().getRawHandTrackerInfo();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.htc.vr.component.IElectronicHand
            public AssetFileDescriptor loadHandModel(String filename) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(IElectronicHand.Stub.DESCRIPTOR);
                    // A null file name is written as a null string and comes back as null from
                    // readString in onTransact.
                    data.writeString(filename);
                    if (this.mRemote.transact(IElectronicHand.Stub.TRANSACTION_loadHandModel, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        // Uses the same presence-flag convention as getSharedMemory: 0 means no
                        // descriptor was returned.
                        return reply.readInt() != 0 ? AssetFileDescriptor.CREATOR.createFromParcel(reply) : null;
                    }
                    return Stub.getDefaultImpl().loadHandModel(filename);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    int getVersion() throws RemoteException;

    Bundle getSharedMemory(int handModelType) throws RemoteException;

    boolean start() throws RemoteException;

    void stop() throws RemoteException;

    IStateLink getStateLink() throws RemoteException;

    byte[] getRawHandTrackerInfo() throws RemoteException;

    AssetFileDescriptor loadHandModel(String filename) throws RemoteException;

    /**
     * Implementation that returns null, 0 or false from every call and does nothing in stop;
     * asBinder is null, so it is not attached to any binder.
     */
    public static class Default implements IElectronicHand {
        @Override // com.htc.vr.component.IElectronicHand
        public IStateLink getStateLink() throws RemoteException {
            return null;
        }

        @Override // com.htc.vr.component.IElectronicHand
        public byte[] getRawHandTrackerInfo() throws RemoteException {
            return null;
        }

        @Override // com.htc.vr.component.IElectronicHand
        public int getVersion() throws RemoteException {
            return 0;
        }

        @Override // com.htc.vr.component.IElectronicHand
        public Bundle getSharedMemory(int handModelType) throws RemoteException {
            return null;
        }

        @Override // com.htc.vr.component.IElectronicHand
        public boolean start() throws RemoteException {
            return false;
        }

        @Override // com.htc.vr.component.IElectronicHand
        public void stop() throws RemoteException {
        }

        @Override // com.htc.vr.component.IElectronicHand
        public AssetFileDescriptor loadHandModel(String filename) throws RemoteException {
            return null;
        }

        @Override // android.os.IInterface
        public IBinder asBinder() {
            return null;
        }
    }
}
