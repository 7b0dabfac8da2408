/*
 * Defines a Binder remote-call contract for a service that registers and unregisters client
 * callbacks, receives a screenshot Bitmap and reports an API version string. Callers obtain an
 * implementation through Stub.asInterface, which gives either the local object itself or a Proxy
 * that writes each call into a Parcel and sends it over the binder. On the receiving side,
 * Stub.onTransact reads the same Parcel fields in the same order and calls the matching abstract
 * method. If a remote peer does not handle a transaction code, the Proxy falls back to a
 * process-wide default implementation, if one was installed with setDefaultImpl. Default is a
 * do-nothing implementation whose methods return false or null.
 */
package vive.wave.vr.oem.lib;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Each method is declared to throw RemoteException because, through a Proxy, a call crosses a
 * process boundary and can fail in transport or carry an exception back from the remote side.
 */
public interface IVRCustomizedOEMService_api1 extends IInterface  {

   String getApiVersion() throws RemoteException;
   public void registerClient(IVRCustomizedOEMClient_api1 listener) throws RemoteException;
   public void unregisterClient() throws RemoteException;
   public void setScreenshotBitmap(Bitmap bmp) throws RemoteException;
   public boolean registerClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException;
   public boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException;
   public boolean registerClientDataLocked(IVRCustomizedOEMClient_api1 listener, Bundle predata) throws RemoteException;

   /**
    * Service implementations extend Stub and supply the seven abstract methods. Stub turns
    * incoming transactions into calls on them.
    */
   public abstract static class Stub extends Binder implements IVRCustomizedOEMService_api1 {
      private static final String DESCRIPTOR = "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1";
      /**
       * These codes are the wire identity of each method, and Proxy and onTransact must agree on
       * them. Renumbering one makes a peer built with the old numbers call the wrong method or
       * none.
       */
      static final int TRANSACTION_getApiVersion = 1;
      static final int TRANSACTION_registerClient = 2;
      static final int TRANSACTION_unregisterClient = 3;
      static final int TRANSACTION_setScreenshotBitmap = 4;
      static final int TRANSACTION_registerClientLocked = 5;
      static final int TRANSACTION_unregisterClientLocked = 6;
      static final int TRANSACTION_registerClientDataLocked = 7;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface in the same
         // process return it, so local callers skip parceling entirely.
         this.attachInterface(this, "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
      }

      public static IVRCustomizedOEMService_api1 asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            // A non-null local interface means the binder lives in this process, and its methods
            // are called directly. Otherwise, the Proxy wrapper marshals every call across the
            // binder.
            IInterface iin = obj.queryLocalInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            return iin != null && iin instanceof IVRCustomizedOEMService_api1?(IVRCustomizedOEMService_api1)iin:new Proxy(obj);
         }
      }

      public IBinder asBinder() {
         return this;
      }

      /**
       * Returning true tells the binder layer the code was handled, and the reply Parcel is sent
       * back to the caller. The argument read order in each case mirrors the write order in the
       * matching Proxy method.
       */
      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
         // Each case first checks the interface token, so a parcel written for another interface
         // is rejected before any arguments are read.
         case TRANSACTION_getApiVersion: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            String _result = this.getApiVersion();
            reply.writeNoException();
            reply.writeString(_result);
            return true;
         }
         // The standard descriptor query answers with the interface name only. It reads no
         // arguments, so it has no token check.
         case INTERFACE_TRANSACTION:
            reply.writeString("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            return true;
         case TRANSACTION_registerClient: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            // The caller's listener arrives as a raw binder and is wrapped as a client interface
            // before being handed to the implementation.
            IVRCustomizedOEMClient_api1 _arg0 = IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder());
            this.registerClient(_arg0);
            reply.writeNoException();
            return true;
         }
         case TRANSACTION_unregisterClient:
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            this.unregisterClient();
            reply.writeNoException();
            return true;
         case TRANSACTION_setScreenshotBitmap: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            Bitmap _arg0;
            // A leading int acts as a null marker. For example, 0 yields a null Bitmap, and any
            // other value means Bitmap data follows in the parcel.
            if(data.readInt() != 0) {
               _arg0 = Bitmap.CREATOR.createFromParcel(data);
            } else {
               _arg0 = null;
            }

            this.setScreenshotBitmap(_arg0);
            reply.writeNoException();
            return true;
         }
         case TRANSACTION_registerClientLocked: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            boolean _result = this.registerClientLocked(
                    IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            // Booleans travel as ints, with true as 1 and false as 0. Proxy decodes any nonzero
            // value as true.
            reply.writeInt(_result ? 1:0);
            return true;
         }
         case TRANSACTION_unregisterClientLocked: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            boolean _result = this.unregisterClientLocked(
                    IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            reply.writeInt(_result ? 1:0);
            return true;
         }
         case TRANSACTION_registerClientDataLocked: {
            data.enforceInterface("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
            // The listener binder is read before the Bundle marker, matching the order in which
            // Proxy.registerClientDataLocked writes them.
            IVRCustomizedOEMClient_api1 _arg0 = IVRCustomizedOEMClient_api1.Stub.asInterface(data.readStrongBinder());
            Bundle _arg1;
            if(data.readInt() != 0) {
               _arg1 = Bundle.CREATOR.createFromParcel(data);
            } else {
               _arg1 = null;
            }

            boolean _result = this.registerClientDataLocked(_arg0, _arg1);
            reply.writeNoException();
            reply.writeInt(_result ? 1:0);
            return true;
         }
         default:
            // Unknown codes go to Binder's own handling, which returns false for codes it does not
            // know. On the calling side, that false is what triggers the default-implementation
            // fallback in Proxy.
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * The default can be set once per process. A second call throws even if its argument is
       * null, while a first call with null just returns false and leaves it unset.
       */
      public static boolean setDefaultImpl(IVRCustomizedOEMService_api1 impl) {
         if(IVRCustomizedOEMService_api1.Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if(impl != null) {
            IVRCustomizedOEMService_api1.Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static IVRCustomizedOEMService_api1 getDefaultImpl() {
         return IVRCustomizedOEMService_api1.Stub.Proxy.sDefaultImpl;
      }

      private static class Proxy implements IVRCustomizedOEMService_api1 {
         private IBinder mRemote;
         /**
          * This field is shared by all Proxy instances in the process and written only through
          * Stub.setDefaultImpl.
          */
         public static IVRCustomizedOEMService_api1 sDefaultImpl;

         /**
          * The binder is stored as given. asBinder returns it, so the proxy can be passed on and
          * re-wrapped elsewhere.
          */
         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1";
         }

         public String getApiVersion() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            String _result;
            try {
               // The token written here is what enforceInterface checks on the receiving side
               // before reading any argument.
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               // Flags 0 make this a two-way call: the thread waits until the remote onTransact
               // finishes and the reply is filled.
               boolean _status = this.mRemote.transact(TRANSACTION_getApiVersion, _data, _reply, 0);
               // A false status means the remote side did not handle this code. The call is then
               // routed to the default implementation, if present, and otherwise continues to read
               // the reply as usual.
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  _result = IVRCustomizedOEMService_api1.Stub.getDefaultImpl().getApiVersion();
                  return _result;
               }

               // This rethrows any exception the remote side recorded in the reply, so it must run
               // before the result is read. A normal reply starts with the no-exception header
               // written by writeNoException.
               _reply.readException();
               _result = _reply.readString();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         public void registerClient(IVRCustomizedOEMClient_api1 listener)
                 throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               // A null listener is sent as a null binder, so the receiving side sees no callback
               // object rather than an error at this point.
               _data.writeStrongBinder(listener != null?listener.asBinder():null);
               boolean _status = this.mRemote.transact(TRANSACTION_registerClient, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  IVRCustomizedOEMService_api1.Stub.getDefaultImpl().registerClient(listener);
                  return;
               }

               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void unregisterClient() throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               boolean _status = this.mRemote.transact(TRANSACTION_unregisterClient, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  IVRCustomizedOEMService_api1.Stub.getDefaultImpl().unregisterClient();
                  return;
               }

               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         public void setScreenshotBitmap(Bitmap bmp) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               // The Bitmap is written after a presence marker. For example, a null bmp sends just
               // 0, while a non-null one sends 1 followed by its flattened contents, which is what
               // onTransact expects.
               if(bmp != null) {
                  _data.writeInt(1);
                  bmp.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               boolean _status = this.mRemote.transact(TRANSACTION_setScreenshotBitmap, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  IVRCustomizedOEMService_api1.Stub.getDefaultImpl().setScreenshotBitmap(bmp);
                  return;
               }

               _reply.readException();
            } finally {
               _reply.recycle();
               _data.recycle();
            }

         }

         @Override
         public boolean registerClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               _data.writeStrongBinder(listener != null?listener.asBinder():null);
               boolean _status = this.mRemote.transact(TRANSACTION_registerClientLocked, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  _result = IVRCustomizedOEMService_api1.Stub.getDefaultImpl().registerClientLocked(listener);
                  return _result;
               }

               _reply.readException();
               // The reply holds the no-exception header followed by one int, and any nonzero int
               // is read as true.
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               _data.writeStrongBinder(listener != null?listener.asBinder():null);
               boolean _status = this.mRemote.transact(TRANSACTION_unregisterClientLocked, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  _result = IVRCustomizedOEMService_api1.Stub.getDefaultImpl().unregisterClientLocked(listener);
                  return _result;
               }

               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }

         @Override
         public boolean registerClientDataLocked(IVRCustomizedOEMClient_api1 listener, Bundle predata) throws RemoteException {
            Parcel _data = Parcel.obtain();
            Parcel _reply = Parcel.obtain();

            boolean _result;
            try {
               _data.writeInterfaceToken("vive.wave.vr.oem.lib.IVRCustomizedOEMService_api1");
               _data.writeStrongBinder(listener != null?listener.asBinder():null);
               // The presence marker for the Bundle comes after the listener binder, the same
               // order onTransact reads them back.
               if(predata != null) {
                  _data.writeInt(1);
                  predata.writeToParcel(_data, 0);
               } else {
                  _data.writeInt(0);
               }

               boolean _status = this.mRemote.transact(TRANSACTION_registerClientDataLocked, _data, _reply, 0);
               if(!_status && IVRCustomizedOEMService_api1.Stub.getDefaultImpl() != null) {
                  _result = IVRCustomizedOEMService_api1.Stub.getDefaultImpl().registerClientDataLocked(listener, predata);
                  return _result;
               }

               _reply.readException();
               _result = _reply.readInt() != 0;
            } finally {
               _reply.recycle();
               _data.recycle();
            }

            return _result;
         }
      }
   }

   /**
    * As a member of an interface, this class is implicitly public and static. It suits
    * setDefaultImpl, or serves as a base that overrides only some methods.
    */
   class Default implements IVRCustomizedOEMService_api1 {

      @Override
      public void registerClient(IVRCustomizedOEMClient_api1 listener) throws RemoteException {

      }

      @Override
      public void unregisterClient() throws RemoteException {

      }

      @Override
      public void setScreenshotBitmap(Bitmap bmp) throws RemoteException {

      }

      @Override
      public boolean registerClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException {
         // False here is the same value a caller would see for an unsuccessful registration, so
         // callers cannot tell the two apart.
         return false;
      }

      @Override
      public boolean unregisterClientLocked(IVRCustomizedOEMClient_api1 listener) throws RemoteException {
         return false;
      }

      @Override
      public boolean registerClientDataLocked(IVRCustomizedOEMClient_api1 listener, Bundle predata) throws RemoteException {
         return false;
      }

      @Override
      public String getApiVersion() throws RemoteException {
         // Callers of the default get null rather than a version string, so they must handle a
         // null result.
         return null;
      }

      @Override
      public IBinder asBinder() {
         // The null binder means this object cannot be sent through a Parcel as an interface.
         return null;
      }
   }
}
