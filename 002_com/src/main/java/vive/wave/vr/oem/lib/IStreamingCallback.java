/*
 * Carries, over Android Binder, the results a streaming service reports for starting, stopping and
 * updating a recording, casting or live-streaming session. Stub turns incoming transactions into
 * onStart, onStop and onUpdate calls on a local implementation. Proxy writes the same arguments
 * into Parcels and sends them through an IBinder. asInterface picks between the two: it returns
 * the local object when the binder lives in the same process, and a Proxy otherwise. A
 * process-wide fallback, settable once, takes a call when the remote transact returns false.
 */
package vive.wave.vr.oem.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Tells streaming callbacks
 */
public interface IStreamingCallback extends IInterface {

    /**
     * Stream kinds, sent as the first argument of onStart and onStop.
     */
    int STREAMING_TYPE_RECORDING = 0;
    int STREAMING_TYPE_CASTING = 1;
    int STREAMING_TYPE_LIVESTREAMING = 2;

    /*Start Streaming*/
    int STREAMING_RESULT_START_OK = 0;
    /**
     * Result codes are grouped by operation in blocks of 16: start uses 0 to 3, stop 16 to 18,
     * resume 32 to 35 and update 48 to 52, so value / 16 gives the block, for example 49 / 16 = 3
     * for update.
     */
    int STREAMING_RESULT_START_NOT_AUTHORIZED = 1;
    int STREAMING_RESULT_START_ILLEGAL_PARAMETERS = 2;
    int STREAMING_RESULT_START_NOTSUPPORT = 3;
    /*Stop Streaming*/
    int STREAMING_RESULT_STOP_OK = 16;
    int STREAMING_RESULT_STOP_NOT_AUTHORIZED = 17;
    int STREAMING_RESULT_STOP_ILLEGAL_PARAMETERS = 18;
    /*Resume Streaming*/
    int STREAMING_RESULT_RESUME_MONOVIEW = 32;
    int STREAMING_RESULT_RESUME_STEREOVIEW = 33;
    int STREAMING_RESULT_RESUME_MONOVIEW_RECORDING_ONLY = 34;
    int STREAMING_RESULT_RESUME_STEREOVIEW_RECORDING_ONLY = 35;
    /*Update Streaming*/
    int STREAMING_RESULT_UPDATE_PAUSED_MONOVIEW = 48;
    int STREAMING_RESULT_UPDATE_PAUSED_STEREOVIEW = 49;
    int STREAMING_RESULT_UPDATE_UNSUPPORT_VERSION = 50;
    int STREAMING_RESULT_UPDATE_UNEXPECTED_TERMINATION = 51;
    int STREAMING_RESULT_UPDATE_RESTRICTED_OPERATION = 52;

    /** Called when start streaming complete or error */
    void onStart(int streamingType, int streamingResult) throws RemoteException;

    /** Called when stop streaming complete or error */
    void onStop(int streamingType, int streamingResult) throws RemoteException;

    /** Called when update streaming complete or error */
    void onUpdate(int streamingResult) throws RemoteException;

    abstract class Stub extends Binder implements IStreamingCallback {

        /**
         * Proxy writes this string as the interface token, and onTransact checks it with
         * enforceInterface, so both ends must use the identical string.
         */
        private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IStreamingCallback";
        /**
         * onTransact dispatches only by these numbers, so sender and receiver must agree on this
         * exact order starting from FIRST_CALL_TRANSACTION.
         */
        static final int TRANSACTION_onStart = (FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_onStop = (FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_onUpdate = (FIRST_CALL_TRANSACTION + 2);

        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, which is how
            // asInterface avoids wrapping a same-process binder in a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder yields null. A binder whose local interface is an IStreamingCallback is
         * returned as is. Anything else is wrapped so calls go through transact.
         */
        public static IStreamingCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if ((iin != null) && (iin instanceof IStreamingCallback)) {
                return (IStreamingCallback) iin;
            }
            return new Proxy(obj);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean bSuc = true;
            switch (code) {
                // Answers a descriptor query and returns right away, without touching bSuc.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStart: {
                    // Arguments are read in the order Proxy writes them, type then result, because
                    // a Parcel has no field names.
                    data.enforceInterface(DESCRIPTOR);
                    int streamingType = data.readInt();
                    int streamingResult = data.readInt();
                    this.onStart(streamingType, streamingResult);
                    // Marks success so that reply.readException on the calling side does not
                    // throw.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onStop: {
                    data.enforceInterface(DESCRIPTOR);
                    int streamingType = data.readInt();
                    int streamingResult = data.readInt();
                    this.onStop(streamingType, streamingResult);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onUpdate: {
                    data.enforceInterface(DESCRIPTOR);
                    int streamingResult = data.readInt();
                    this.onUpdate(streamingResult);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system codes and returns
                    // false for the rest.
                    bSuc = super.onTransact(code, data, reply, flags);
                    break;
                }
            }
            return bSuc;
        }

        private static class Proxy implements IStreamingCallback {

            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void onStart(int streamingType, int streamingResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamingType);
                    data.writeInt(streamingResult);
                    // Flags 0 makes this a blocking call that waits for the reply. If the remote
                    // side reports the code as unhandled and a fallback is set, the fallback runs
                    // locally and readException is skipped.
                    if (!mRemote.transact(Stub.TRANSACTION_onStart, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStart(streamingType, streamingResult);
                        return;
                    }
                    // Rethrows any exception the remote onStart recorded in the reply.
                    reply.readException();
                } finally {
                    // The finally block returns both Parcels to the pool on every path, including
                    // the early return and a thrown RemoteException.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onStop(int streamingType, int streamingResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamingType);
                    data.writeInt(streamingResult);
                    // Works like onStart but with the stop transaction code.
                    if (!mRemote.transact(Stub.TRANSACTION_onStop, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onStop(streamingType, streamingResult);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void onUpdate(int streamingResult) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(streamingResult);
                    // Sends only the result, so the receiving side reads a single int for this
                    // code.
                    if (!mRemote.transact(Stub.TRANSACTION_onUpdate, data, reply, 0)
                            && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().onUpdate(streamingResult);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Static, so one fallback is shared by every Proxy in the process. It is written only
             * through Stub.setDefaultImpl.
             */
            public static IStreamingCallback sDefaultImpl;
        }

        /**
         * Can be set only once: a second call after a successful one throws IllegalStateException.
         * Passing null stores nothing and returns false, so a later non-null call can still
         * succeed.
         */
        public static boolean setDefaultImpl(IStreamingCallback impl) {
            if (Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static IStreamingCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * A no-op implementation. Its asBinder returns null, so it has no Binder to send to another
     * process.
     */
    class Default implements IStreamingCallback {

        public void onStart(int streamingType, int streamingResult) throws RemoteException {}

        public void onStop(int streamingType, int streamingResult) throws RemoteException {}

        public void onUpdate(int streamingResult) throws RemoteException {}

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
