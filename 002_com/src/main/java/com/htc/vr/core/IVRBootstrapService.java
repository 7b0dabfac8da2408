/*
 * Lets a client obtain a client-update service object from a bootstrap service over Binder. The
 * single method returns another interface. The Stub sends the result's binder with
 * writeStrongBinder, and Proxy turns the received binder back into an IVRClientUpdateService
 * through that interface's asInterface. The returned object is therefore itself a proxy, or the
 * local instance when both sides share a process. Lookup, the default-implementation slot and
 * Default follow the same pattern as the asset manager interface.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IVRBootstrapService extends IInterface {
  IVRClientUpdateService getClientUpdateService() throws RemoteException;
  
  public static abstract class Stub extends Binder implements IVRBootstrapService {
    private static final String DESCRIPTOR = "com.htc.vr.core.IVRBootstrapService";
    
    static final int TRANSACTION_getClientUpdateService = 1;
    
    public Stub() {
      attachInterface(this, "com.htc.vr.core.IVRBootstrapService");
    }
    
    /**
     * Null binder gives null, a binder from this process gives its local object, and any other
     * binder gets a new Proxy.
     */
    public static IVRBootstrapService asInterface(IBinder obj) {
      if (obj == null)
        return null; 
      IInterface iInterface = obj.queryLocalInterface("com.htc.vr.core.IVRBootstrapService");
      if (iInterface != null && iInterface instanceof IVRBootstrapService)
        return (IVRBootstrapService)iInterface; 
      return new Proxy(obj);
    }
    
    public IBinder asBinder() {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      // Code 1 is the only call. INTERFACE_TRANSACTION replies with the descriptor, and every
      // other code falls through to Binder.
      if (code != TRANSACTION_getClientUpdateService) {
        if (code != INTERFACE_TRANSACTION)
          return super.onTransact(code, data, reply, flags); 
        reply.writeString("com.htc.vr.core.IVRBootstrapService");
        return true;
      } 
      data.enforceInterface("com.htc.vr.core.IVRBootstrapService");
      IVRClientUpdateService iVRClientUpdateService = getClientUpdateService();
      reply.writeNoException();
      // A null service is sent as a null binder, which the Proxy's asInterface turns back into
      // null.
      IBinder iBinder;
      if (iVRClientUpdateService != null) {
        iBinder = iVRClientUpdateService.asBinder();
      } else {
        iBinder = null;
      } 
      // Sending the binder rather than copied data lets the client talk to the same service object
      // the server holds.
      reply.writeStrongBinder(iBinder);
      return true;
    }
    
    private static class Proxy implements IVRBootstrapService {
      public static IVRBootstrapService sDefaultImpl;
      
      private IBinder mRemote;
      
      public IBinder asBinder() {
        return this.mRemote;
      }
      
      Proxy(IBinder remote) {
        this.mRemote = remote;
      }
      
      public String getInterfaceDescriptor() {
        return "com.htc.vr.core.IVRBootstrapService";
      }
      
      public IVRClientUpdateService getClientUpdateService() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
          data.writeInterfaceToken("com.htc.vr.core.IVRBootstrapService");
          // An unhandled transaction with a registered default returns the default's answer
          // locally; otherwise the reply is read as usual.
          if (!this.mRemote.transact(TRANSACTION_getClientUpdateService, data, reply, 0) && IVRBootstrapService.Stub.getDefaultImpl() != null)
            return IVRBootstrapService.Stub.getDefaultImpl().getClientUpdateService(); 
          reply.readException();
          // Converts the received binder into a usable interface, so callers never handle raw
          // IBinder objects.
          return IVRClientUpdateService.Stub.asInterface(reply.readStrongBinder());
        } finally {
          reply.recycle();
          data.recycle();
        } 
      }
    }
    
    /**
     * The first non-null default returns true and is kept; null before that returns false, and any
     * later call throws.
     */
    public static boolean setDefaultImpl(IVRBootstrapService impl) {
      if (Proxy.sDefaultImpl == null) {
        if (impl != null) {
          Proxy.sDefaultImpl = impl;
          return true;
        } 
        return false;
      } 
      throw new IllegalStateException("setDefaultImpl() called twice");
    }
    
    public static IVRBootstrapService getDefaultImpl() {
      return Proxy.sDefaultImpl;
    }
  }
  
  /**
   * Returns null for both the service and the binder.
   */
  public static class Default implements IVRBootstrapService {
    public IVRClientUpdateService getClientUpdateService() throws RemoteException {
      return null;
    }
    
    public IBinder asBinder() {
      return null;
    }
  }
}
