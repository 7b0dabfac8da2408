/*
 * Defines a binder IPC contract with two boolean queries, checking a runtime version for a package
 * and checking firmware for a package, device and build version. Callers turn an IBinder into the
 * interface with Stub.asInterface, which returns the local object in-process or a Proxy that
 * marshals arguments into a Parcel. On the service side Stub.onTransact reads the same fields in
 * the same order and writes back an exception header followed by the result as an int. A static
 * default implementation, set once, answers in place of the remote when a transaction returns
 * false, and Default is a ready-made one that answers false everywhere.
 */
package com.htc.vrm.downloadservice;

public interface IDownloadService
        extends android.os.IInterface {
    public boolean checkRuntimeVersion(String pkgNmae)
            throws android.os.RemoteException;

    public boolean checkFirmware(String pkgNmae, String device, String buildVersion)
            throws android.os.RemoteException;

    abstract class Stub extends android.os.Binder implements com.htc.vrm.downloadservice.IDownloadService {

        /**
         * Both sides must agree on these codes: Proxy sends them and onTransact switches on them.
         */
        static final int TRANSACTION_checkRuntimeVersion = 1;
        static final int TRANSACTION_checkFirmware = 2;
        /**
         * Written first in every request and checked by enforceInterface, so a mismatched caller
         * is rejected before any argument is read.
         */
        private static final String DESCRIPTOR = "com.htc.vrm.downloadservice.IDownloadService";

        public Stub() {
            // Registering with the descriptor lets queryLocalInterface hand this same object back
            // to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder; an in-process match is returned directly with no
         * parceling; anything else is wrapped in a Proxy.
         */
        public static com.htc.vrm.downloadservice.IDownloadService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.htc.vrm.downloadservice.IDownloadService))) {
                return ((com.htc.vrm.downloadservice.IDownloadService) iin);
            }
            return new com.htc.vrm.downloadservice.IDownloadService.Stub.Proxy(obj);
        }

        /**
         * Accepts one non-null implementation; once one is set, any further call throws
         * IllegalStateException, and passing null returns false and leaves it unset.
         */
        public static boolean setDefaultImpl(com.htc.vrm.downloadservice.IDownloadService impl) {
            if (com.htc.vrm.downloadservice.IDownloadService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null) {
                com.htc.vrm.downloadservice.IDownloadService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.htc.vrm.downloadservice.IDownloadService getDefaultImpl() {
            return com.htc.vrm.downloadservice.IDownloadService.Stub.Proxy.sDefaultImpl;
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags)
                throws android.os.RemoteException {
            switch (code) {
                // The binder framework's descriptor query, answered without enforcing the
                // interface token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_checkRuntimeVersion: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    boolean _result = this.checkRuntimeVersion(_arg0);
                    reply.writeNoException();
                    // Booleans travel as ints: true is sent as 1 and false as 0.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_checkFirmware: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    // The three strings are read in the order Proxy wrote them: pkgNmae, device,
                    // buildVersion.
                    _arg0 = data.readString();
                    String _arg1;
                    _arg1 = data.readString();
                    String _arg2;
                    _arg2 = data.readString();

                    boolean _result = this.checkFirmware(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                default: {
                    // Unknown codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.htc.vrm.downloadservice.IDownloadService {
            /**
             * Static and shared by every Proxy; used only when transact returns false.
             */
            public static com.htc.vrm.downloadservice.IDownloadService sDefaultImpl;
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean checkRuntimeVersion(String pkgNmae)
                    throws android.os.RemoteException {
                // Both Parcels come from the pool and are recycled in finally, including on the
                // default-implementation return and when an exception is thrown.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgNmae);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkRuntimeVersion, _data, _reply, 0);
                    // A false status from transact, meaning the remote did not handle the code,
                    // hands the call to the default implementation when one is set.
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().checkRuntimeVersion(pkgNmae);
                    }
                    // Rethrows any exception the service wrote via the reply header; otherwise any
                    // nonzero int means true, e.g. 1 gives true and 0 gives false.
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public boolean checkFirmware(String pkgNmae, String device, String buildVersion) throws
                                                                                      android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(pkgNmae);
                    _data.writeString(device);
                    _data.writeString(buildVersion);
                    // Same flow as checkRuntimeVersion, with three strings written in the order
                    // onTransact reads them.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_checkFirmware, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        return getDefaultImpl().checkFirmware(pkgNmae, device, buildVersion);
                    }
                    _reply.readException();
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }


    /**
     * Answers false to both checks and has no binder, so it suits setDefaultImpl as a fallback.
     */
    public class Default implements com.htc.vrm.downloadservice.IDownloadService {
        @Override
        public boolean checkRuntimeVersion(String pkgNmae)
                throws android.os.RemoteException {
            return false;
        }

        @Override
        public boolean checkFirmware(String pkgNmae, String device, String buildVersion) throws
                                                                                      android.os.RemoteException {
            return false;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }
}
