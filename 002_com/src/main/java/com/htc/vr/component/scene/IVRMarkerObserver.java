/*
 * Defines a Binder IPC contract for marker work: creating and destroying trackable markers by id,
 * switching marker detection and per-marker tracking on or off, and fetching an IStateLink. A
 * caller gets an IVRMarkerObserver through Stub.asInterface. Within one process this is the local
 * object itself; across processes it is a Proxy around the binder. Proxy writes the interface
 * token and the arguments into a Parcel, and Stub.onTransact on the serving side reads them back
 * in the same order, calls the concrete method and writes the result. Booleans travel as ints 1 or
 * 0, and a nullable Bundle is preceded by a presence flag. Proxy falls back to a process-wide
 * default implementation, set once through setDefaultImpl, when transact reports that the code was
 * not handled.
 */
package com.htc.vr.component.scene;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.htc.vr.core.IStateLink;

public interface IVRMarkerObserver extends IInterface {
   boolean createTrackableMarker(Bundle createInfo) throws RemoteException;

   boolean destroyTrackableMarker(String markerId) throws RemoteException;

   IStateLink getStateLink() throws RemoteException;

   boolean startMarkerDetection(boolean started) throws RemoteException;

   boolean startTrackableMarkerTracking(String markerId, boolean started) throws RemoteException;

   /**
    * Inert implementation: every call returns false or null and asBinder gives no binder, which
    * makes it fit as a do-nothing default for setDefaultImpl.
    */
   public static class Default implements IVRMarkerObserver {
      public IBinder asBinder() {
         return null;
      }

      public boolean createTrackableMarker(Bundle createInfo) throws RemoteException {
         return false;
      }

      public boolean destroyTrackableMarker(String markerId) throws RemoteException {
         return false;
      }

      public IStateLink getStateLink() throws RemoteException {
         return null;
      }

      public boolean startMarkerDetection(boolean started) throws RemoteException {
         return false;
      }

      public boolean startTrackableMarkerTracking(String markerId, boolean started) throws RemoteException {
         return false;
      }
   }

   /**
    * Base for the serving side: a concrete subclass implements the five operations, and onTransact
    * routes each incoming transaction code to one of them.
    */
   public abstract static class Stub extends Binder implements IVRMarkerObserver {
      private static final String DESCRIPTOR = "com.htc.vr.component.scene.IVRMarkerObserver";
      /**
       * Wire codes for each method. Proxy sends these constants and onTransact switches on them,
       * so both processes must agree on every value.
       */
      static final int TRANSACTION_createTrackableMarker = 3;
      static final int TRANSACTION_destroyTrackableMarker = 5;
      static final int TRANSACTION_getStateLink = 1;
      static final int TRANSACTION_startMarkerDetection = 2;
      static final int TRANSACTION_startTrackableMarkerTracking = 4;

      public Stub() {
         // Registers this object under the descriptor. queryLocalInterface in the same process
         // then finds it, and asInterface can skip the Proxy.
         this.attachInterface(this, "com.htc.vr.component.scene.IVRMarkerObserver");
      }

      /**
       * A null binder yields null. If the binder is a local object registered under this
       * descriptor, it is returned as is and calls are direct. Otherwise every call goes through a
       * new Proxy that marshals over the binder.
       */
      public static IVRMarkerObserver asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface localInterface = obj.queryLocalInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            return localInterface != null && localInterface instanceof IVRMarkerObserver?(IVRMarkerObserver)localInterface:new Stub.Proxy(obj);
         }
      }

      public static IVRMarkerObserver getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      /**
       * The default can be set only once: any call after one has been stored throws, even with a
       * null argument. A null argument while no default is set changes nothing and returns false.
       */
      public static boolean setDefaultImpl(IVRMarkerObserver impl) {
         if(Stub.Proxy.sDefaultImpl != null) {
            throw new IllegalStateException("setDefaultImpl() called twice");
         } else if(impl != null) {
            Stub.Proxy.sDefaultImpl = impl;
            return true;
         } else {
            return false;
         }
      }

      public IBinder asBinder() {
         return this;
      }

      public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
         // detectionStarted starts true and is cleared only when the incoming int is 0, so any
         // non-zero value from the caller means true.
         boolean detectionStarted = true;
         byte falseValue = 0;
         IBinder binder;
         Bundle createInfo;
         String markerId;
         switch(code) {
         case TRANSACTION_getStateLink:
            // enforceInterface rejects a parcel whose interface token does not match this
            // descriptor before any argument is read.
            data.enforceInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            IStateLink stateLink = this.getStateLink();
            // writeNoException must come before the payload because Proxy calls readException
            // before reading the result. A null state link is sent as a null binder.
            reply.writeNoException();
            binder = null;
            if(stateLink != null) {
               binder = stateLink.asBinder();
            }

            reply.writeStrongBinder(binder);
            return true;
         case TRANSACTION_startMarkerDetection:
            data.enforceInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            if(data.readInt() == 0) {
               detectionStarted = false;
            }

            boolean detectionResult = this.startMarkerDetection(detectionStarted);
            reply.writeNoException();
            reply.writeInt(detectionResult?1:0);
            return true;
         case TRANSACTION_createTrackableMarker:
            data.enforceInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            // The leading int is the presence flag that Proxy writes. 0 means the Bundle was null
            // and nothing else follows for it.
            if(data.readInt() != 0) {
               createInfo = Bundle.CREATOR.createFromParcel(data);
            } else {
               createInfo = null;
            }

            boolean createResult = this.createTrackableMarker(createInfo);
            reply.writeNoException();
            reply.writeInt(createResult?1:0);
            return true;
         case TRANSACTION_startTrackableMarkerTracking:
            data.enforceInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            // Read order must mirror Proxy.startTrackableMarkerTracking: the marker id string
            // first, then the flag int, where any non-zero value means true.
            markerId = data.readString();
            boolean trackingStarted;
            if(data.readInt() != 0) {
               trackingStarted = true;
            } else {
               trackingStarted = false;
            }

            boolean trackingResult = this.startTrackableMarkerTracking(markerId, trackingStarted);
            reply.writeNoException();
            reply.writeInt(trackingResult?1:0);
            return true;
         case TRANSACTION_destroyTrackableMarker:
            data.enforceInterface("com.htc.vr.component.scene.IVRMarkerObserver");
            boolean destroyed = this.destroyTrackableMarker(data.readString());
            reply.writeNoException();
            byte destroyResult = falseValue;
            if(destroyed) {
               destroyResult = 1;
            }

            reply.writeInt(destroyResult);
            return true;
         // Answers the framework's descriptor query without checking a token.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.htc.vr.component.scene.IVRMarkerObserver");
            return true;
         default:
            // Unknown codes go to Binder.onTransact, which returns false for codes it does not
            // handle. Proxy reads that false as the cue to use the default implementation.
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client side: each method fills a data parcel, runs a synchronous transact on mRemote, then
       * decodes the reply. Both parcels come from the pool and are recycled in finally, including
       * on an early return or an exception.
       */
      private static class Proxy implements IVRMarkerObserver {
         /**
          * Shared by all Proxy instances. It is written only by Stub.setDefaultImpl and consulted
          * only when transact returns false.
          */
         public static IVRMarkerObserver sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public boolean createTrackableMarker(Bundle createInfo) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // result starts true and is cleared only when the reply int is 0, so any non-zero
            // reply counts as success. For example, reply 1 gives true and reply 0 gives false.
            boolean result = true;

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRMarkerObserver");
               if(createInfo != null) {
                  data.writeInt(1);
                  createInfo.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               boolean transacted = this.mRemote.transact(TRANSACTION_createTrackableMarker, data, reply, 0);
               // transact returning false means the remote did not handle the code. With a default
               // installed, the call is re-issued on it with the original argument, and its answer
               // is returned without reading the reply.
               if(!transacted && IVRMarkerObserver.Stub.getDefaultImpl() != null) {
                  result = IVRMarkerObserver.Stub.getDefaultImpl().createTrackableMarker(createInfo);
                  return result;
               }

               // readException rethrows an exception the serving side wrote in place of
               // writeNoException, so the result int is read only after a successful call.
               reply.readException();
               if(reply.readInt() == 0) {
                  result = false;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return result;
         }

         public boolean destroyTrackableMarker(String markerId) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result;

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRMarkerObserver");
               data.writeString(markerId);
               boolean transacted = this.mRemote.transact(TRANSACTION_destroyTrackableMarker, data, reply, 0);
               if(!transacted && IVRMarkerObserver.Stub.getDefaultImpl() != null) {
                  result = IVRMarkerObserver.Stub.getDefaultImpl().destroyTrackableMarker(markerId);
                  return result;
               }

               reply.readException();
               if(reply.readInt() == 0) {
                  return false;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return true;
         }

         public String getInterfaceDescriptor() {
            return "com.htc.vr.component.scene.IVRMarkerObserver";
         }

         public IStateLink getStateLink() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IStateLink stateLink;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRMarkerObserver");
               boolean transacted = this.mRemote.transact(TRANSACTION_getStateLink, data, reply, 0);
               if(!transacted && IVRMarkerObserver.Stub.getDefaultImpl() != null) {
                  stateLink = IVRMarkerObserver.Stub.getDefaultImpl().getStateLink();
                  return stateLink;
               }

               reply.readException();
               // The reply carries a strong binder, which is turned back into an IStateLink
               // through that interface's own Stub.
               stateLink = IStateLink.Stub.asInterface(reply.readStrongBinder());
            } finally {
               reply.recycle();
               data.recycle();
            }

            return stateLink;
         }

         public boolean startMarkerDetection(boolean started) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result;

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRMarkerObserver");
               // Encoded as 1 or 0 to match the zero test in onTransact.
               data.writeInt(started?1:0);
               boolean transacted = this.mRemote.transact(TRANSACTION_startMarkerDetection, data, reply, 0);
               if(!transacted && IVRMarkerObserver.Stub.getDefaultImpl() != null) {
                  result = IVRMarkerObserver.Stub.getDefaultImpl().startMarkerDetection(started);
                  return result;
               }

               reply.readException();
               if(reply.readInt() == 0) {
                  return false;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return true;
         }

         public boolean startTrackableMarkerTracking(String markerId, boolean started) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            boolean result;

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRMarkerObserver");
               data.writeString(markerId);
               data.writeInt(started?1:0);
               boolean transacted = this.mRemote.transact(TRANSACTION_startTrackableMarkerTracking, data, reply, 0);
               if(!transacted && IVRMarkerObserver.Stub.getDefaultImpl() != null) {
                  result = IVRMarkerObserver.Stub.getDefaultImpl().startTrackableMarkerTracking(markerId, started);
                  return result;
               }

               reply.readException();
               if(reply.readInt() == 0) {
                  return false;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return true;
         }
      }
   }
}
