/*
 * Binder plumbing for a cross-process interface. Stub turns incoming transactions into calls on a
 * local implementation, Proxy turns each call into a Parcel sent through a remote binder, and
 * asInterface decides which one a caller holds. Both sides rely on the same transaction codes and
 * the same field order, so a change to one side's reads or writes needs the matching change on the
 * other. A nullable Parcelable argument is sent as an int flag: 1 followed by its contents, or 0
 * alone for null. Boolean results travel as an int, 1 for true and 0 for false.
 */
package vive.wave.vr.oem.lib;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * The client side of the OEM service: the OEM service calls it to take screenshots, and to record
 * or stream the VR view into a Surface it hands over. Registered through
 * IVRCustomizedOEMService_api1.registerClient.
 */
public interface IVRCustomizedOEMClient_api1 extends IInterface {
    /**
     * Server side. Subclasses implement the operations; onTransact reads each call in the order
     * the Proxy wrote it.
     */
    abstract class Stub extends Binder implements IVRCustomizedOEMClient_api1 {
        /**
         * Every Proxy call writes this first, and enforceInterface in onTransact checks it. It is
         * also the key under which attachInterface registers the Stub for lookup in the same
         * process.
         */
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMClient_api1";

        public Stub() {
            // Lets queryLocalInterface on this binder return the Stub itself, so callers in the
            // same process skip parceling.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the object itself when it lives in this process, and a
         * Proxy otherwise.
         */
        public static IVRCustomizedOEMClient_api1 asInterface(IBinder obj) {
            if (obj == null) return null;
            // This is non-null only when the binder is a Stub in this process. Calls then run
            // directly as Java calls, with Surface and Bitmap arguments passed as the same
            // objects.
            IInterface iface = obj.queryLocalInterface(DESCRIPTOR);
            if (iface != null && iface instanceof IVRCustomizedOEMClient_api1)
                return (IVRCustomizedOEMClient_api1)iface;

            // A binder from another process, so every call goes through Proxy and a transaction.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The Stub is its own Binder, so this object is what gets handed to the other process.
            return this;
        }

        /** Client and service must agree on every number; new operations go at the end. */
        static final int TRANSACTION_screenshot = (IBinder.FIRST_CALL_TRANSACTION);
        /**
         * Codes count up from FIRST_CALL_TRANSACTION, so screenshot has offset 0 and setupConfig
         * has offset 8.
         */
        static final int TRANSACTION_startScreenRecord = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_stopScreenRecord = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_startStreaming = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_setTypes = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_setFrameRate = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_stopStreaming = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_setTypeIcon = (IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_setupConfig = (IBinder.FIRST_CALL_TRANSACTION + 8);

        /**
         * Each case checks the interface token, reads the arguments in the order the matching
         * Proxy method wrote them and calls the implementation. It then writes the no-exception
         * header and any result; returning true tells Binder the code was handled.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers IBinder.getInterfaceDescriptor on the caller's side; this code
                    // carries no interface token to check.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_screenshot: {
                    // Throws SecurityException when the token is not DESCRIPTOR, before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int viewType = data.readInt();
                    screenshot(viewType);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_startScreenRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    Surface surface = null;
                    // The flag decides whether a Surface follows. A Proxy call with a null surface
                    // and viewType 2 sends 0 then 2, so the reads give null and 2.
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    int viewType = data.readInt();
                    boolean ret = startScreenRecord(surface, viewType);
                    reply.writeNoException();
                    // The Proxy reads this back as readInt() != 0.
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopScreenRecord: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = stopScreenRecord();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_startStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    Surface surface = null;
                    if (data.readInt() != 0)
                        surface = Surface.CREATOR.createFromParcel(data);
                    int viewType = data.readInt();
                    // fps and types come after viewType, the order the startStreaming Proxy writes
                    // them. Since all three are ints, swapping two reads would exchange the values
                    // without any error.
                    int fps = data.readInt();
                    int types = data.readInt();
                    boolean ret = startStreaming(surface, viewType, fps, types);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTypes: {
                    data.enforceInterface(DESCRIPTOR);
                    int types = data.readInt();
                    // A void call still gets a reply with the exception header, which the Proxy's
                    // readException consumes.
                    setTypes(types);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_setFrameRate: {
                    data.enforceInterface(DESCRIPTOR);
                    int fps = data.readInt();
                    setFrameRate(fps);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_stopStreaming: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean ret = stopStreaming();
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setTypeIcon: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap icon = null;
                    // Bitmap and Bundle follow the same flag rule as Surface.
                    if (data.readInt() != 0)
                        icon = Bitmap.CREATOR.createFromParcel(data);
                    boolean ret = setTypeIcon(icon);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                case TRANSACTION_setupConfig: {
                    data.enforceInterface(DESCRIPTOR);
                    Bundle props = null;
                    if (data.readInt() != 0)
                        props = Bundle.CREATOR.createFromParcel(data);
                    boolean ret = setupConfig(props);
                    reply.writeNoException();
                    reply.writeInt(ret ? 1 : 0);
                    return true;
                }
                default:
                    // Any code not listed here goes to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client side. Each method writes the interface token and its arguments, sends them
         * synchronously, and reads the reply in the order the Stub wrote it.
         */
        private static class Proxy implements IVRCustomizedOEMClient_api1 {
            /**
             * The binder every call is sent through; asBinder returns it.
             */
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of the interface; it answers from the constant without a transaction.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void screenshot(int viewType) throws RemoteException {
                // Parcels come from a pool, and the finally block returns both even when transact
                // or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(viewType);
                    // Flags 0 makes the call synchronous. It blocks until the Stub has run
                    // screenshot and filled reply, or it throws RemoteException if the transaction
                    // fails.
                    mRemote.transact(TRANSACTION_screenshot, data, reply, 0);
                    // Rethrows an exception the other side wrote into reply in place of the
                    // no-exception header. It must run before any result is read.
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startScreenRecord(Surface surface, int viewType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes flag 1 and then the Surface's own data, or flag 0 alone; the Stub
                    // reads the flag first.
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    data.writeInt(viewType);
                    mRemote.transact(TRANSACTION_startScreenRecord, data, reply, 0);
                    reply.readException();
                    // Any nonzero int counts as true, matching the 1 the Stub writes.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stopScreenRecord() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopScreenRecord, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean startStreaming(Surface surface, int viewType, int fps, int types)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    // The order is viewType, fps, types, the same order the Stub's startStreaming
                    // case reads them.
                    data.writeInt(viewType);
                    data.writeInt(fps);
                    data.writeInt(types);
                    mRemote.transact(TRANSACTION_startStreaming, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setTypes(int types) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(types);
                    mRemote.transact(TRANSACTION_setTypes, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void setFrameRate(int fps) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(fps);
                    mRemote.transact(TRANSACTION_setFrameRate, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean stopStreaming() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_stopStreaming, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setTypeIcon(Bitmap icon) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same flag rule as for Surface; the Stub's setTypeIcon case reads the flag
                    // before the Bitmap.
                    if (icon != null) {
                        data.writeInt(1);
                        icon.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_setTypeIcon, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean setupConfig(Bundle props) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null Bundle reaches the implementation as null, not as an empty Bundle.
                    if (props != null) {
                        data.writeInt(1);
                        props.writeToParcel(data, 0);
                    }
                    else
                        data.writeInt(0);
                    mRemote.transact(TRANSACTION_setupConfig, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Stub subclasses implement these for incoming calls and Proxy implements them for outgoing
     * ones. They declare RemoteException because the Proxy form fails when its transaction does.
     */
    public void screenshot(int viewType) throws RemoteException;
    public boolean startScreenRecord(Surface surface, int viewType) throws RemoteException;
    public boolean stopScreenRecord() throws RemoteException;
    public boolean startStreaming(Surface surface, int viewType, int fps, int types)
            throws RemoteException;
    /**
     * setTypes and setFrameRate return nothing, so the caller learns only of an exception.
     */
    public void setTypes(int types) throws RemoteException;
    public void setFrameRate(int fps) throws RemoteException;
    public boolean stopStreaming() throws RemoteException;
    public boolean setTypeIcon(Bitmap icon) throws RemoteException;
    public boolean setupConfig(Bundle props) throws RemoteException;
}
