/*
 * Binder interface with two calls: one sends a nullable Bundle to the implementing side, and the
 * other returns a list of IBinder references. Stub.asInterface returns the local object or a
 * Proxy. The Proxy writes the interface token and arguments into a Parcel, and Stub.onTransact
 * reads them back in the same order before calling the subclass. A single static default, set once
 * through setDefaultImpl, receives proxy calls whenever transact returns false. Default supplies
 * null and empty bodies.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Both calls are synchronous, since the proxies pass flag 0 to transact, and both can throw
 * RemoteException.
 */
public abstract interface IVRComponentHook
  extends IInterface
{
  public abstract void attachComponentConfiguration(Bundle bundle)
    throws RemoteException;
  
  public abstract List<IBinder> getServices()
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRComponentHook
  {
    private static final String DESCRIPTOR = "com.htc.vr.core.IVRComponentHook";
    /**
     * The wire codes for the two calls. Proxy and Stub must use the same numbers in both
     * processes.
     */
    static final int TRANSACTION_attachComponentConfiguration = 1;
    static final int TRANSACTION_getServices = 2;
    
    public Stub()
    {
      attachInterface(this, "com.htc.vr.core.IVRComponentHook");
    }
    
    /**
     * A null binder gives null. An object registered in this process by the Stub constructor is
     * returned as is; anything else gets a fresh Proxy.
     */
    public static IVRComponentHook asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRComponentHook");
      if ((localInterface != null) && ((localInterface instanceof IVRComponentHook))) {
        return (IVRComponentHook)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * Setting a non-null default a second time throws IllegalStateException. A null argument
     * changes nothing and returns false.
     */
    public static boolean setDefaultImpl(IVRComponentHook impl)
    {
      if (Proxy.sDefaultImpl != null) {
        throw new IllegalStateException("setDefaultImpl() called twice");
      }
      if (impl != null)
      {
        Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    
    public static IVRComponentHook getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Nested ifs route each code. Code 1 skips the outer block and reaches the Bundle handling at
     * the end; code 2 reaches the list handling, and INTERFACE_TRANSACTION gets the descriptor
     * reply.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // Codes other than the two TRANSACTION_ codes and IBinder.INTERFACE_TRANSACTION go to
      // Binder's own handling.
      if (code != TRANSACTION_attachComponentConfiguration)
      {
        if (code != TRANSACTION_getServices)
        {
          if (code != INTERFACE_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
          }
          reply.writeString("com.htc.vr.core.IVRComponentHook");
          return true;
        }
        data.enforceInterface("com.htc.vr.core.IVRComponentHook");
        List<IBinder> services = getServices();
        reply.writeNoException();
        // writeBinderList writes a count and then each binder. A null list is encoded so that
        // createBinderArrayList on the proxy side yields null.
        reply.writeBinderList(services);
        return true;
      }
      data.enforceInterface("com.htc.vr.core.IVRComponentHook");
      Bundle bundle;
      // Flag 0 means the proxy sent a null Bundle; non-zero means a Bundle body follows.
      if (data.readInt() != 0) {
        bundle = Bundle.CREATOR.createFromParcel(data);
      } else {
        bundle = null;
      }
      attachComponentConfiguration(bundle);
      reply.writeNoException();
      return true;
    }
    
    private static class Proxy
      implements IVRComponentHook
    {
      /**
       * The process-wide fallback used by every Proxy of this interface when transact returns
       * false.
       */
      public static IVRComponentHook sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void attachComponentConfiguration(Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRComponentHook");
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // If transact returns false and a default is set, the call goes to the default and the
          // reply is not read. Otherwise readException rethrows any exception the server wrote.
          if ((this.mRemote.transact(TRANSACTION_attachComponentConfiguration, data, reply, 0)) || (IVRComponentHook.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRComponentHook.Stub.getDefaultImpl().attachComponentConfiguration(bundle);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.htc.vr.core.IVRComponentHook";
      }
      
      public List<IBinder> getServices()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRComponentHook");
          if ((this.mRemote.transact(TRANSACTION_getServices, data, reply, 0)) || (IVRComponentHook.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            // Builds a new ArrayList from the count and binders that writeBinderList wrote; a null
            // list on the server side comes back as null.
            return reply.createBinderArrayList();
          }
          return IVRComponentHook.Stub.getDefaultImpl().getServices();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
    }
  }
  
  /**
   * Queries return null here and the configuration call does nothing. asBinder is null, so this
   * object cannot itself be sent over Binder.
   */
  public static class Default
    implements IVRComponentHook
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void attachComponentConfiguration(Bundle bundle)
      throws RemoteException
    {
    }
    
    public List<IBinder> getServices()
      throws RemoteException
    {
      return null;
    }
  }
}
