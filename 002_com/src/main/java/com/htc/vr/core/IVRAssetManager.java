/*
 * Exposes two asset queries across a Binder boundary: listing the entries under a path, and
 * opening a named file as an AssetFileDescriptor. A service subclasses Stub and implements both
 * methods. Clients call Stub.asInterface and get either the same-process object or a Proxy, which
 * writes each call into a Parcel, sends it by transaction code and reads the reply back. Default
 * returns null from every method and can be registered through setDefaultImpl as the fallback that
 * Proxy uses when a transaction is reported unhandled.
 */
package com.htc.vr.core;

import android.content.res.AssetFileDescriptor;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

public interface IVRAssetManager extends IInterface {
  String[] list(String path) throws RemoteException;
  
  AssetFileDescriptor open(String fileName) throws RemoteException;
  
  /**
   * Server side: subclass this and implement list and open. The constructor registers this object
   * under the descriptor string, so asInterface in the same process finds it directly.
   */
  public static abstract class Stub extends Binder implements IVRAssetManager {
    private static final String DESCRIPTOR = "com.htc.vr.core.IVRAssetManager";
    
    static final int TRANSACTION_list = 1;
    
    static final int TRANSACTION_open = 2;
    
    public Stub() {
      attachInterface(this, "com.htc.vr.core.IVRAssetManager");
    }
    
    /**
     * Returns null for a null binder and the local object when the binder lives in this process;
     * otherwise it wraps the binder in a new Proxy, so in-process calls skip parceling entirely.
     */
    public static IVRAssetManager asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface("com.htc.vr.core.IVRAssetManager");
      if (iInterface != null && iInterface instanceof IVRAssetManager)
        return (IVRAssetManager)iInterface; 
      return new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      AssetFileDescriptor assetFileDescriptor;
      // Dispatches on the code: 1 runs list, 2 runs open, INTERFACE_TRANSACTION answers with the
      // descriptor, and any other code goes to Binder's own handling.
      if (code != TRANSACTION_list) {
        if (code != TRANSACTION_open) {
          if (code != INTERFACE_TRANSACTION)
            return super.onTransact(code, data, reply, flags); 
          reply.writeString("com.htc.vr.core.IVRAssetManager");
          return true;
        } 
        // Rejects a caller whose interface token differs from this descriptor before any argument
        // is read.
        data.enforceInterface("com.htc.vr.core.IVRAssetManager");
        assetFileDescriptor = open(data.readString());
        reply.writeNoException();
        // A leading int marks presence (1 means a descriptor follows, 0 means null), and the Proxy
        // reads it back to decide whether to unparcel anything.
        if (assetFileDescriptor != null) {
          reply.writeInt(1);
          // The return-value flag tells the descriptor it is being written as the result of a
          // call.
          assetFileDescriptor.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
        } else {
          reply.writeInt(0);
        } 
        return true;
      } 
      data.enforceInterface("com.htc.vr.core.IVRAssetManager");
      String[] arrayOfString = list(data.readString());
      reply.writeNoException();
      reply.writeStringArray(arrayOfString);
      return true;
    }
    
    private static class Proxy implements IVRAssetManager {
      public static IVRAssetManager sDefaultImpl;
      
      private IBinder mRemote;
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.htc.vr.core.IVRAssetManager";
      }
      
      public String[] list(String path) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.htc.vr.core.IVRAssetManager");
          data.writeString(path);
          // If the remote side reports the code as unhandled and a default is registered, that
          // local default answers instead; without one, the reply is read as though the call had
          // succeeded.
          if (!this.mRemote.transact(TRANSACTION_list, data, reply, 0) && IVRAssetManager.Stub.getDefaultImpl() != null)
            return IVRAssetManager.Stub.getDefaultImpl().list(path); 
          // Rethrows any exception the server wrote in place of writeNoException.
          reply.readException();
          return reply.createStringArray();
        } finally {
          // Both parcels return to the pool on every path, including the early return through the
          // default.
          reply.recycle();
          data.recycle();
        } 
      }
      
      public AssetFileDescriptor open(String fileName) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          AssetFileDescriptor assetFileDescriptor;
          data.writeInterfaceToken("com.htc.vr.core.IVRAssetManager");
          data.writeString(fileName);
          if (!this.mRemote.transact(TRANSACTION_open, data, reply, 0) && IVRAssetManager.Stub.getDefaultImpl() != null)
            return IVRAssetManager.Stub.getDefaultImpl().open(fileName); 
          reply.readException();
          int present = reply.readInt();
          if (present != 0) {
            assetFileDescriptor = AssetFileDescriptor.CREATOR.createFromParcel(reply);
          } else {
            assetFileDescriptor = null;
          } 
          return assetFileDescriptor;
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    /**
     * Only the first non-null registration takes effect and returns true. Passing null before that
     * returns false, and any call made after a default is set throws, even with null.
     */
    public static boolean setDefaultImpl(IVRAssetManager impl) {
      if (Proxy.sDefaultImpl == null) {
        if (impl != null) {
          Proxy.sDefaultImpl = impl;
          return true;
        } 
        return false;
      } 
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public static IVRAssetManager getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  
  /**
   * Answers every call with null, the same values a client sees when the server returns no listing
   * or no descriptor.
   */
  public static class Default implements IVRAssetManager {
    public AssetFileDescriptor open(String fileName) throws RemoteException {
      return null;
    }
    
    public String[] list(String path) throws RemoteException {
      return null;
    }
    
    public IBinder asBinder() {
      return null;
    }
  }
}
