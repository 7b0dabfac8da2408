/*
 * Mirror of the request contract for the reverse direction: a Binder interface that carries a USB
 * device and a boolean result back to whoever holds the callback. Proxy writes a presence flag,
 * the device, and the result as an int, then sends transaction code 1. Stub.onTransact reads those
 * values in the same order and calls updatePermissionResult on the local implementation.
 * asInterface decides whether a binder is used directly or through a Proxy, and a single fallback
 * implementation can be registered for transactions that the remote binder reports as unhandled.
 */
package com.htc.packageinstallerforvr.permission;

import android.hardware.usb.UsbDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IUsbPermissionCallback extends IInterface {
   void updatePermissionResult(UsbDevice device, boolean result) throws RemoteException;

   public abstract static class Stub extends Binder implements IUsbPermissionCallback {
      private static final String DESCRIPTOR = "com.htc.packageinstallerforvr.permission.IUsbPermissionCallback";
      static final int TRANSACTION_updatePermissionResult = 1;

      public Stub() {
         // Attaching under the descriptor lets asInterface find this object via
         // queryLocalInterface, so in-process calls reach it directly.
         this.attachInterface(this, "com.htc.packageinstallerforvr.permission.IUsbPermissionCallback");
      }

      public static IUsbPermissionCallback asInterface(IBinder obj) {
         if (obj == null) {
            return null;
         } else {
            IInterface iin = obj.queryLocalInterface("com.htc.packageinstallerforvr.permission.IUsbPermissionCallback");
            // A local implementation is returned without wrapping; any other binder gets a Proxy
            // that marshals each call.
            return iin != null && iin instanceof IUsbPermissionCallback ? (IUsbPermissionCallback)iin : new IUsbPermissionCallback.Stub.Proxy(obj);
         }
      }

      /**
       * Set-once rule: the first non-null implementation wins, a second attempt throws
       * IllegalStateException, and null returns false.
       */
      public static boolean setDefaultImpl(IUsbPermissionCallback impl) {
         if (IUsbPermissionCallback.Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if (impl != null) {
            IUsbPermissionCallback.Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public static IUsbPermissionCallback getDefaultImpl() {
         return IUsbPermissionCallback.Stub.Proxy.sDefaultImpl;
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         switch(code) {
            case TRANSACTION_updatePermissionResult:
               data.enforceInterface("com.htc.packageinstallerforvr.permission.IUsbPermissionCallback");
               UsbDevice device;
               // A flag of 0 means the sender passed a null device, and any other value means a
               // UsbDevice follows in the parcel.
               if (data.readInt() != 0) {
                  device = UsbDevice.CREATOR.createFromParcel(data);
               } else {
                  device = null;
               }

               boolean result;
               // The boolean travels as an int, so any nonzero value reads as true. For example,
               // Proxy writes 1 for true and 0 for false.
               if (data.readInt() != 0) {
                  result = true;
               } else {
                  result = false;
               }

               this.updatePermissionResult(device, result);
               // Marks success in the reply so that Proxy's readException returns normally.
               reply.writeNoException();
               return true;
            case INTERFACE_TRANSACTION:
               reply.writeString("com.htc.packageinstallerforvr.permission.IUsbPermissionCallback");
               return true;
            default:
               return super.onTransact(code, data, reply, flags);
         }
      }

      private static class Proxy implements IUsbPermissionCallback {
         /**
          * Static fallback shared by setDefaultImpl and getDefaultImpl.
          */
         public static IUsbPermissionCallback sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public String getInterfaceDescriptor() {
            return "com.htc.packageinstallerforvr.permission.IUsbPermissionCallback";
         }

         public void updatePermissionResult(UsbDevice device, boolean result) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.packageinstallerforvr.permission.IUsbPermissionCallback");
               if (device != null) {
                  data.writeInt(1);
                  device.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               // Must follow the device fields, because onTransact reads the result after the
               // device.
               data.writeInt(result ? 1 : 0);
               // A false return from transact with a registered fallback sends the call to that
               // fallback and skips reading the reply.
               if (!this.mRemote.transact(TRANSACTION_updatePermissionResult, data, reply, 0) && IUsbPermissionCallback.Stub.getDefaultImpl() != null) {
                  IUsbPermissionCallback.Stub.getDefaultImpl().updatePermissionResult(device, result);
                  return;
               }

               reply.readException();
            } finally {
               // Both parcels are recycled whether the call returns, falls back, or throws.
               reply.recycle();
               data.recycle();
            }

         }
      }
   }

   /**
    * Does nothing when notified, and reports no binder.
    */
   public static class Default implements IUsbPermissionCallback {
      public IBinder asBinder() {
         return null;
      }

      public void updatePermissionResult(UsbDevice device, boolean result) throws RemoteException {
      }
   }
}
