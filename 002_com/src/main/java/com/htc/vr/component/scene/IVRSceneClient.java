/*
 * Defines the Binder IPC contract for a scene session. It covers starting, stopping and closing
 * the session, opening and ending perception and marker observers for an int target, and creating,
 * destroying and listing spatial anchors. Calls flow from Proxy, which marshals arguments into a
 * Parcel and transacts on the remote binder, to Stub.onTransact, which unmarshals them in the same
 * order, calls the concrete implementation and writes the reply. Observers, perceptions and
 * anchors cross the boundary as strong binders and are rebuilt with their own Stub.asInterface on
 * the receiving side, so an object handed out earlier can later be passed back to the matching
 * stop or destroy call. Proxy falls back to a single process-wide default implementation when
 * transact reports a code as unhandled.
 */
package com.htc.vr.component.scene;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

public interface IVRSceneClient extends IInterface {
   void close() throws RemoteException;

   IVRSpatialAnchor createSpatialAnchor(Bundle createInfo) throws RemoteException;

   void destroySpatialAnchor(IVRSpatialAnchor anchor) throws RemoteException;

   List<IBinder> enumerateSpatialAnchors() throws RemoteException;

   boolean start() throws RemoteException;

   IVRMarkerObserver startMarkerObserver(int target) throws RemoteException;

   IVRScenePerception startPerception(int target) throws RemoteException;

   void stop() throws RemoteException;

   void stopMarkerObserver(IVRMarkerObserver detection) throws RemoteException;

   void stopPerception(IVRScenePerception perception) throws RemoteException;

   /**
    * Does nothing: void calls return at once, start reports false, and every object-returning
    * call, including the anchor list, yields null.
    */
   public static class Default implements IVRSceneClient {
      public IBinder asBinder() {
         return null;
      }

      public void close() throws RemoteException {
      }

      public IVRSpatialAnchor createSpatialAnchor(Bundle createInfo) throws RemoteException {
         return null;
      }

      public void destroySpatialAnchor(IVRSpatialAnchor anchor) throws RemoteException {
      }

      public List<IBinder> enumerateSpatialAnchors() throws RemoteException {
         return null;
      }

      public boolean start() throws RemoteException {
         return false;
      }

      public IVRMarkerObserver startMarkerObserver(int target) throws RemoteException {
         return null;
      }

      public IVRScenePerception startPerception(int target) throws RemoteException {
         return null;
      }

      public void stop() throws RemoteException {
      }

      public void stopMarkerObserver(IVRMarkerObserver detection) throws RemoteException {
      }

      public void stopPerception(IVRScenePerception perception) throws RemoteException {
      }
   }

   /**
    * Serving base class: subclasses supply the ten operations, and onTransact dispatches to them
    * on the codes below.
    */
   public abstract static class Stub extends Binder implements IVRSceneClient {
      private static final String DESCRIPTOR = "com.htc.vr.component.scene.IVRSceneClient";
      /**
       * Wire codes for each method. Proxy and onTransact use the same constants, so both processes
       * must agree on every value.
       */
      static final int TRANSACTION_close = 3;
      static final int TRANSACTION_createSpatialAnchor = 6;
      static final int TRANSACTION_destroySpatialAnchor = 7;
      static final int TRANSACTION_enumerateSpatialAnchors = 8;
      static final int TRANSACTION_start = 1;
      static final int TRANSACTION_startMarkerObserver = 9;
      static final int TRANSACTION_startPerception = 4;
      static final int TRANSACTION_stop = 2;
      static final int TRANSACTION_stopMarkerObserver = 10;
      static final int TRANSACTION_stopPerception = 5;

      public Stub() {
         // Registering under the descriptor lets asInterface in the same process return this
         // object directly instead of a Proxy.
         this.attachInterface(this, "com.htc.vr.component.scene.IVRSceneClient");
      }

      /**
       * A null binder yields null. A binder whose local interface is an IVRSceneClient is returned
       * as is. Any other binder gets a new Proxy, so its calls are marshalled.
       */
      public static IVRSceneClient asInterface(IBinder obj) {
         if(obj == null) {
            return null;
         } else {
            IInterface localInterface = obj.queryLocalInterface("com.htc.vr.component.scene.IVRSceneClient");
            return localInterface != null && localInterface instanceof IVRSceneClient?(IVRSceneClient)localInterface:new Stub.Proxy(obj);
         }
      }

      public static IVRSceneClient getDefaultImpl() {
         return Stub.Proxy.sDefaultImpl;
      }

      /**
       * Only one default may ever be stored: any call after that throws, even with null, while a
       * null argument before then is ignored and returns false.
       */
      public static boolean setDefaultImpl(IVRSceneClient impl) {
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
         // startResult and binder are declared once for all cases, but each case returns before
         // another could see them. binder stays null when a method returned no object, so a null
         // strong binder is written.
         byte startResult = 0;
         IBinder binder = null;
         Bundle createInfo;
         List<IBinder> anchors;
         switch(code) {
         case TRANSACTION_start:
            // Every case checks the interface token before reading arguments, so a parcel built
            // for another interface is rejected.
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            boolean started = this.start();
            // The no-exception marker goes first because Proxy calls readException before reading
            // the int. A false result is written as 0 and a true one as 1.
            reply.writeNoException();
            if(started) {
               startResult = 1;
            }

            reply.writeInt(startResult);
            return true;
         case TRANSACTION_stop:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            // Void operations write only the no-exception marker, which Proxy still consumes
            // through readException.
            this.stop();
            reply.writeNoException();
            return true;
         case TRANSACTION_close:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            this.close();
            reply.writeNoException();
            return true;
         case TRANSACTION_startPerception:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            // The int target is passed through unchanged; its meaning lies with the
            // implementation.
            IVRScenePerception perception = this.startPerception(data.readInt());
            reply.writeNoException();
            if(perception != null) {
               binder = perception.asBinder();
            }

            reply.writeStrongBinder(binder);
            return true;
         case TRANSACTION_stopPerception:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            // The perception arrives as a strong binder and is rewrapped through
            // IVRScenePerception.Stub before being handed to the implementation.
            this.stopPerception(com.htc.vr.component.scene.IVRScenePerception.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_createSpatialAnchor:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            // Presence flag written by Proxy.createSpatialAnchor: 0 means a null Bundle and no
            // Bundle data follows, while a non-zero value means the Bundle itself comes next.
            if(data.readInt() != 0) {
               createInfo = Bundle.CREATOR.createFromParcel(data);
            } else {
               createInfo = null;
            }

            IVRSpatialAnchor anchor = this.createSpatialAnchor(createInfo);
            reply.writeNoException();
            if(anchor != null) {
               binder = anchor.asBinder();
            }

            reply.writeStrongBinder(binder);
            return true;
         case TRANSACTION_destroySpatialAnchor:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            this.destroySpatialAnchor(com.htc.vr.component.scene.IVRSpatialAnchor.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         case TRANSACTION_enumerateSpatialAnchors:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            anchors = this.enumerateSpatialAnchors();
            reply.writeNoException();
            // Anchors travel as a plain list of binders rather than typed interfaces, and the
            // Proxy side returns them as untyped IBinder entries.
            reply.writeBinderList(anchors);
            return true;
         case TRANSACTION_startMarkerObserver:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            IVRMarkerObserver observer = this.startMarkerObserver(data.readInt());
            reply.writeNoException();
            if(observer != null) {
               binder = observer.asBinder();
            }

            reply.writeStrongBinder(binder);
            return true;
         case TRANSACTION_stopMarkerObserver:
            data.enforceInterface("com.htc.vr.component.scene.IVRSceneClient");
            // IVRMarkerObserver.Stub.asInterface returns the local object when the binder was
            // served by this process. In that case stopMarkerObserver receives the same instance
            // that startMarkerObserver returned, and a null binder arrives as null.
            this.stopMarkerObserver(com.htc.vr.component.scene.IVRMarkerObserver.Stub.asInterface(data.readStrongBinder()));
            reply.writeNoException();
            return true;
         // Answers the framework's descriptor query without checking a token.
         case INTERFACE_TRANSACTION:
            reply.writeString("com.htc.vr.component.scene.IVRSceneClient");
            return true;
         default:
            // Unknown codes go to Binder.onTransact, whose false result makes Proxy fall back to
            // the default implementation.
            return super.onTransact(code, data, reply, flags);
         }
      }

      /**
       * Client side: each method fills a pooled data parcel, transacts synchronously on mRemote
       * and decodes the reply. Both parcels are recycled in finally on every path, including
       * delegation to the default and exceptions.
       */
      private static class Proxy implements IVRSceneClient {
         /**
          * Shared by every Proxy instance; written only by Stub.setDefaultImpl and read only when
          * transact returns false.
          */
         public static IVRSceneClient sDefaultImpl;
         private IBinder mRemote;

         Proxy(IBinder remote) {
            this.mRemote = remote;
         }

         public IBinder asBinder() {
            return this.mRemote;
         }

         public void close() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               boolean transacted = this.mRemote.transact(TRANSACTION_close, data, reply, 0);
               // For void calls the test is inverted. If the remote handled the code, or no
               // default exists, the reply is checked for a remote exception and the call ends.
               // Only an unhandled code with a default installed reaches the delegation below.
               if(transacted || IVRSceneClient.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               // Delegation happens inside try, so the parcels are still recycled afterwards.
               IVRSceneClient.Stub.getDefaultImpl().close();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public IVRSpatialAnchor createSpatialAnchor(Bundle createInfo) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IVRSpatialAnchor anchor;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               // The int flag lets the receiver tell a null Bundle apart from an empty one: 1 is
               // followed by the Bundle data, and 0 ends the argument.
               if(createInfo != null) {
                  data.writeInt(1);
                  createInfo.writeToParcel(data, 0);
               } else {
                  data.writeInt(0);
               }

               boolean transacted = this.mRemote.transact(TRANSACTION_createSpatialAnchor, data, reply, 0);
               // An unhandled code with a default installed re-issues the call on the default with
               // the same Bundle, skipping the reply entirely.
               if(!transacted && IVRSceneClient.Stub.getDefaultImpl() != null) {
                  anchor = IVRSceneClient.Stub.getDefaultImpl().createSpatialAnchor(createInfo);
                  return anchor;
               }

               reply.readException();
               // The anchor is rebuilt from the reply binder through IVRSpatialAnchor.Stub.
               anchor = com.htc.vr.component.scene.IVRSpatialAnchor.Stub.asInterface(reply.readStrongBinder());
            } finally {
               reply.recycle();
               data.recycle();
            }

            return anchor;
         }

         public void destroySpatialAnchor(IVRSpatialAnchor anchor) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               IBinder binder;
               // A null anchor is still written, as a null binder, so the argument slot that
               // onTransact reads with readStrongBinder is always present.
               if(anchor != null) {
                  binder = anchor.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               boolean transacted = this.mRemote.transact(TRANSACTION_destroySpatialAnchor, data, reply, 0);
               // Same inverted test as close: readException rethrows any exception the server
               // recorded while destroying the anchor.
               if(transacted || IVRSceneClient.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IVRSceneClient.Stub.getDefaultImpl().destroySpatialAnchor(anchor);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public List<IBinder> enumerateSpatialAnchors() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            List<IBinder> anchors;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               boolean transacted = this.mRemote.transact(TRANSACTION_enumerateSpatialAnchors, data, reply, 0);
               if(!transacted && IVRSceneClient.Stub.getDefaultImpl() != null) {
                  anchors = IVRSceneClient.Stub.getDefaultImpl().enumerateSpatialAnchors();
                  return anchors;
               }

               reply.readException();
               // createBinderArrayList reads back the list that writeBinderList produced on the
               // serving side, and the entries stay untyped IBinder objects.
               anchors = reply.createBinderArrayList();
            } finally {
               reply.recycle();
               data.recycle();
            }

            return anchors;
         }

         public String getInterfaceDescriptor() {
            return "com.htc.vr.component.scene.IVRSceneClient";
         }

         public boolean start() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            boolean result;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               boolean transacted = this.mRemote.transact(TRANSACTION_start, data, reply, 0);
               // With no remote handling and a default installed, the default's answer is returned
               // as is.
               if(!transacted && IVRSceneClient.Stub.getDefaultImpl() != null) {
                  result = IVRSceneClient.Stub.getDefaultImpl().start();
                  return result;
               }

               reply.readException();
               // Any non-zero reply int means the session started, and 0 gives false. For example,
               // a server result of true is sent as 1 and read back as true.
               if(reply.readInt() == 0) {
                  return false;
               }
            } finally {
               reply.recycle();
               data.recycle();
            }

            return true;
         }

         public void stop() throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               boolean transacted = this.mRemote.transact(TRANSACTION_stop, data, reply, 0);
               if(transacted || IVRSceneClient.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IVRSceneClient.Stub.getDefaultImpl().stop();
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public IVRMarkerObserver startMarkerObserver(int target) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IVRMarkerObserver observer;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               // The target int is the only argument and is passed unchanged to the serving
               // implementation.
               data.writeInt(target);
               boolean transacted = this.mRemote.transact(TRANSACTION_startMarkerObserver, data, reply, 0);
               if(!transacted && IVRSceneClient.Stub.getDefaultImpl() != null) {
                  observer = IVRSceneClient.Stub.getDefaultImpl().startMarkerObserver(target);
                  return observer;
               }

               reply.readException();
               // IVRMarkerObserver.Stub.asInterface turns a null reply binder into null, a binder
               // served in this same process into the local object, and any other binder into a
               // Proxy.
               observer = com.htc.vr.component.scene.IVRMarkerObserver.Stub.asInterface(reply.readStrongBinder());
            } finally {
               reply.recycle();
               data.recycle();
            }

            return observer;
         }

         public IVRScenePerception startPerception(int target) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            IVRScenePerception perception;
            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               data.writeInt(target);
               boolean transacted = this.mRemote.transact(TRANSACTION_startPerception, data, reply, 0);
               if(!transacted && IVRSceneClient.Stub.getDefaultImpl() != null) {
                  perception = IVRSceneClient.Stub.getDefaultImpl().startPerception(target);
                  return perception;
               }

               reply.readException();
               // The returned perception binder is wrapped through IVRScenePerception.Stub so it
               // can later be passed back to stopPerception.
               perception = com.htc.vr.component.scene.IVRScenePerception.Stub.asInterface(reply.readStrongBinder());
            } finally {
               reply.recycle();
               data.recycle();
            }

            return perception;
         }

         public void stopMarkerObserver(IVRMarkerObserver detection) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               IBinder binder;
               // A null observer is sent as a null binder. On the serving side it is read back as
               // null and passed to stopMarkerObserver.
               if(detection != null) {
                  binder = detection.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               boolean transacted = this.mRemote.transact(TRANSACTION_stopMarkerObserver, data, reply, 0);
               if(transacted || IVRSceneClient.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IVRSceneClient.Stub.getDefaultImpl().stopMarkerObserver(detection);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }

         public void stopPerception(IVRScenePerception perception) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            try {
               data.writeInterfaceToken("com.htc.vr.component.scene.IVRSceneClient");
               IBinder binder;
               if(perception != null) {
                  binder = perception.asBinder();
               } else {
                  binder = null;
               }

               data.writeStrongBinder(binder);
               boolean transacted = this.mRemote.transact(TRANSACTION_stopPerception, data, reply, 0);
               // Same pattern as the other void calls: the default is used only when transact
               // returned false and a default was installed.
               if(transacted || IVRSceneClient.Stub.getDefaultImpl() == null) {
                  reply.readException();
                  return;
               }

               IVRSceneClient.Stub.getDefaultImpl().stopPerception(perception);
            } finally {
               reply.recycle();
               data.recycle();
            }

         }
      }
   }
}
