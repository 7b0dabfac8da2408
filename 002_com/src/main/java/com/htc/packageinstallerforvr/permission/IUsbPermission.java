/*
 * Defines a Binder IPC contract for sending a USB device, together with a callback binder, to a
 * service that handles a permission request. On the serving side, Stub.onTransact unpacks the
 * parcel and calls the implementor's requestUsbPermission. On the calling side, Proxy packs the
 * device and callback into a parcel and sends it through the remote binder. asInterface chooses
 * between the local object and a Proxy, and a process-wide fallback implementation can be
 * registered once for calls the remote side does not handle.
 */
package com.htc.packageinstallerforvr.permission;

import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUsbPermission extends IInterface {
   void requestUsbPermission(UsbDevice device, IUsbPermissionCallback callback) throws RemoteException;

   public abstract static class Stub extends Binder implements IUsbPermission {
      private static final String DESCRIPTOR = "com.htc.packageinstallerforvr.permission.IUsbPermission";
      /**
       * Both sides must agree on this code: Proxy sends it, and onTransact dispatches on it.
       */
      static final int TRANSACTION_requestUsbPermission = 1;

      public Stub() {
         // Registering this object under the descriptor lets queryLocalInterface in asInterface
         // hand it straight back to callers in the same process, so their calls skip parceling.
         this.attachInterface(this, "com.htc.packageinstallerforvr.permission.IUsbPermission");
      }

      public static IUsbPermission asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.htc.packageinstallerforvr.permission.IUsbPermission");
            // A same-process binder that implements the interface is returned as is; any other
            // binder is wrapped in a Proxy, so its calls go through transact.
            return iin != null && iin instanceof IUsbPermission ? (IUsbPermission)iin : new IUsbPermission.Stub.Proxy(obj);
         }
      }

      /**
       * Only the first non-null implementation is stored. A later call then throws
       * IllegalStateException, and null returns false and changes nothing.
       */
      public static boolean setDefaultImpl(IUsbPermission impl) {
         if (IUsbPermission.Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            IUsbPermission.Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static IUsbPermission getDefaultImpl() {
         return IUsbPermission.Stub.Proxy.sDefaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
            case TRANSACTION_requestUsbPermission:
               data.enforceInterface("com.htc.packageinstallerforvr.permission.IUsbPermission");
               UsbDevice device;
               // The leading int is a presence flag written by Proxy: 0 gives a null device, and
               // any other value means a parcelled UsbDevice follows. Reads must keep the same
               // order as the writes.
               if (data.readInt() != 0) {
                  device = UsbDevice.CREATOR.createFromParcel(data);
               } else {
                  device = null;
               }

               // A null binder read here becomes a null callback, because asInterface returns null
               // for null.
               this.requestUsbPermission(device, IUsbPermissionCallback.Stub.asInterface(data.readStrongBinder()));
               reply.writeNoException();
               return true;
            case INTERFACE_TRANSACTION:
               reply.writeString("com.htc.packageinstallerforvr.permission.IUsbPermission");
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IUsbPermission {
         /**
          * Static slot shared by Stub.setDefaultImpl and getDefaultImpl.
          */
         public static IUsbPermission sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.htc.packageinstallerforvr.permission.IUsbPermission";
         }

         public void requestUsbPermission(UsbDevice device, IUsbPermissionCallback callback) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               // enforceInterface checks this token on the receiving side before reading any
               // arguments.
               data.writeInterfaceToken("com.htc.packageinstallerforvr.permission.IUsbPermission");
               if (device != null) {
                  data.writeInt(1);
                  device.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               IBinder callbackBinder;
               if (callback != null) {
                  callbackBinder = callback.asBinder();
               } else {
                  callbackBinder = null;
               }

               data.writeStrongBinder(callbackBinder);
               // When transact returns false and a fallback is registered, the call goes to that
               // fallback, and no reply is read.
               if (!this.mRemote.transact(TRANSACTION_requestUsbPermission, data, reply, 0) && IUsbPermission.Stub.getDefaultImpl() != null) {
                  IUsbPermission.Stub.getDefaultImpl().requestUsbPermission(device, callback);
                  return;
               }

               // Rethrows here any exception that the remote side wrote into the reply.
               reply.readException();
            } finally {
               // The finally block recycles both parcels on every path, including the early return
               // for the fallback.
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * No-op implementation whose asBinder returns null.
    */
   public static class Default implements IUsbPermission {
      public IBinder asBinder() {
         return null;
      }

      public void requestUsbPermission(UsbDevice device, IUsbPermissionCallback callback) throws RemoteException {
      }
   }
}
