/*
 * Defines a six-call Binder interface that registers and unregisters layer objects and output
 * surfaces and returns two Bundles, plus the code that carries those calls between processes.
 * Stub.asInterface gives callers either the local object or a Proxy. The Proxy flattens arguments,
 * including layer objects turned into binders and a Surface behind a null flag, into a Parcel in a
 * fixed order. Stub.onTransact reads them back in that order, rebuilds layer wrappers with
 * IVRCompositorLayer.Stub.asInterface, and calls the subclass. A once-only static default takes
 * proxy calls when transact returns false, and Default has empty bodies.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Each proxy call is synchronous, because flag 0 is passed to transact. A register call and its
 * matching unregister call identify their object by the same binder reference.
 */
public abstract interface IVRCompositor
  extends IInterface
{
  public abstract Bundle getInfo()
    throws RemoteException;
  
  public abstract Bundle getVsyncBuffer()
    throws RemoteException;
  
  public abstract void registerLayer(IVRCompositorLayer layer, int width, int height, int order, Bundle config)
    throws RemoteException;
  
  public abstract void registerOutputSurface(IBinder token, Surface surface, int width, int height)
    throws RemoteException;
  
  public abstract void unregisterLayer(IVRCompositorLayer layer)
    throws RemoteException;
  
  public abstract void unregisterOutputSurface(IBinder token)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRCompositor
  {
    private static final String DESCRIPTOR = "com.htc.vr.core.IVRCompositor";
    /**
     * These codes must match in Proxy and Stub on both processes; each one selects a case in
     * onTransact.
     */
    static final int TRANSACTION_getInfo = 1;
    static final int TRANSACTION_getVsyncBuffer = 6;
    static final int TRANSACTION_registerLayer = 4;
    static final int TRANSACTION_registerOutputSurface = 2;
    static final int TRANSACTION_unregisterLayer = 5;
    static final int TRANSACTION_unregisterOutputSurface = 3;
    
    public Stub()
    {
      attachInterface(this, "com.htc.vr.core.IVRCompositor");
    }
    
    /**
     * A null binder gives null. An object attached in this process is returned directly; any other
     * binder is wrapped in a new Proxy.
     */
    public static IVRCompositor asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRCompositor");
      if ((localInterface != null) && ((localInterface instanceof IVRCompositor))) {
        return (IVRCompositor)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * Only one non-null default can ever be stored; a second one throws IllegalStateException, and
     * null returns false without storing.
     */
    public static boolean setDefaultImpl(IVRCompositor impl)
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
    
    public static IVRCompositor getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      if (code != INTERFACE_TRANSACTION)
      {
        // These start as null, so a zero flag in the request leaves them null when they are passed
        // on to the implementation.
        Surface surface = null;
        Bundle config = null;
        switch (code)
        {
        default: 
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_getVsyncBuffer: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          Bundle vsyncBuffer = getVsyncBuffer();
          reply.writeNoException();
          if (vsyncBuffer != null)
          {
            reply.writeInt(1);
            vsyncBuffer.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
          }
          reply.writeInt(0);
          return true;
        case TRANSACTION_unregisterLayer: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          // The binder read here is wrapped by IVRCompositorLayer.Stub.asInterface, which gives
          // null for a null binder, the local object in-process, or a proxy otherwise.
          unregisterLayer(IVRCompositorLayer.Stub.asInterface(data.readStrongBinder()));
          reply.writeNoException();
          return true;
        case TRANSACTION_registerLayer: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          IVRCompositorLayer layer = IVRCompositorLayer.Stub.asInterface(data.readStrongBinder());
          // The field order is layer binder, width, height, order, then the flag and an optional
          // Bundle, exactly as Proxy.registerLayer writes them. For example, reading 1280, 720, 2,
          // 0 gives width 1280, height 720, order 2 and a null config.
          int width = data.readInt();
          int height = data.readInt();
          int order = data.readInt();
          if (data.readInt() != 0) {
            config = Bundle.CREATOR.createFromParcel(data);
          }
          registerLayer(layer, width, height, order, config);
          reply.writeNoException();
          return true;
        case TRANSACTION_unregisterOutputSurface: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          unregisterOutputSurface(data.readStrongBinder());
          reply.writeNoException();
          return true;
        case TRANSACTION_registerOutputSurface: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          IBinder token = data.readStrongBinder();
          if (data.readInt() != 0) {
            surface = Surface.CREATOR.createFromParcel(data);
          }
          // Java evaluates arguments left to right, so the first readInt is width and the second
          // is height, both read after the optional Surface. For example, flag 0 followed by 1920
          // and 1080 gives a null surface, width 1920 and height 1080.
          registerOutputSurface(token, surface, data.readInt(), data.readInt());
          reply.writeNoException();
          return true;
        case TRANSACTION_getInfo: 
          data.enforceInterface("com.htc.vr.core.IVRCompositor");
          Bundle info = getInfo();
          reply.writeNoException();
          if (info != null)
          {
            reply.writeInt(1);
            info.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
          }
          reply.writeInt(0);
          return true;
        }
      }
      reply.writeString("com.htc.vr.core.IVRCompositor");
      return true;
    }
    
    private static class Proxy
      implements IVRCompositor
    {
      /**
       * The fallback shared by every compositor Proxy in the process; it is set through
       * Stub.setDefaultImpl.
       */
      public static IVRCompositor sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public Bundle getInfo()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          // The reply is parsed unless transact returned false and a default exists, in which case
          // the default answers and the reply Parcel stays unread.
          if ((this.mRemote.transact(TRANSACTION_getInfo, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            // Reads the flag written by the stub: 0 means a null Bundle, and otherwise the Bundle
            // is rebuilt from the data that follows.
            if (reply.readInt() != 0)
            {
              return Bundle.CREATOR.createFromParcel(reply);
            }
            return null;
          }
          return IVRCompositor.Stub.getDefaultImpl().getInfo();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getInterfaceDescriptor()
      {
        return "com.htc.vr.core.IVRCompositor";
      }
      
      public Bundle getVsyncBuffer()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          if ((this.mRemote.transact(TRANSACTION_getVsyncBuffer, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            if (reply.readInt() != 0)
            {
              return Bundle.CREATOR.createFromParcel(reply);
            }
            return null;
          }
          return IVRCompositor.Stub.getDefaultImpl().getVsyncBuffer();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerLayer(IVRCompositorLayer layer, int width, int height, int order, Bundle config)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The layer is turned into its binder before marshalling. A null layer is sent as a null
        // binder, which the stub turns back into a null layer.
        IBinder layerBinder;
        if (layer != null) {
          layerBinder = layer.asBinder();
        } else {
          layerBinder = null;
        }
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          data.writeStrongBinder(layerBinder);
          data.writeInt(width);
          data.writeInt(height);
          data.writeInt(order);
          if (config != null)
          {
            data.writeInt(1);
            // Flag 1 followed by the Bundle body, or just flag 0, matches the readInt check in the
            // registerLayer case.
            config.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if ((this.mRemote.transact(TRANSACTION_registerLayer, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          // The fallback receives the original layer object, not the binder extracted above.
          IVRCompositor.Stub.getDefaultImpl().registerLayer(layer, width, height, order, config);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void registerOutputSurface(IBinder token, Surface surface, int width, int height)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          data.writeStrongBinder(token);
          // The Surface is preceded by a 1 or 0 flag, so the stub knows whether to rebuild it with
          // Surface.CREATOR.
          if (surface != null)
          {
            data.writeInt(1);
            surface.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          // Width and height are written after the optional Surface body, which is why the stub
          // reads them last.
          data.writeInt(width);
          data.writeInt(height);
          if ((this.mRemote.transact(TRANSACTION_registerOutputSurface, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRCompositor.Stub.getDefaultImpl().registerOutputSurface(token, surface, width, height);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterLayer(IVRCompositorLayer layer)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        IBinder layerBinder;
        if (layer != null) {
          layerBinder = layer.asBinder();
        } else {
          layerBinder = null;
        }
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          // A null layer goes out as a null binder, so the stub passes null to unregisterLayer.
          data.writeStrongBinder(layerBinder);
          if ((this.mRemote.transact(TRANSACTION_unregisterLayer, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRCompositor.Stub.getDefaultImpl().unregisterLayer(layer);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void unregisterOutputSurface(IBinder token)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRCompositor");
          // The token is written as a binder reference, the same way registerOutputSurface writes
          // it, so the receiving side gets a reference to the same binder object.
          data.writeStrongBinder(token);
          if ((this.mRemote.transact(TRANSACTION_unregisterOutputSurface, data, reply, 0)) || (IVRCompositor.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRCompositor.Stub.getDefaultImpl().unregisterOutputSurface(token);
          return;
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
   * The two queries return null, and register and unregister calls do nothing. asBinder returns
   * null, so this object is not a Binder endpoint.
   */
  public static class Default
    implements IVRCompositor
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public Bundle getInfo()
      throws RemoteException
    {
      return null;
    }
    
    public Bundle getVsyncBuffer()
      throws RemoteException
    {
      return null;
    }
    
    public void registerLayer(IVRCompositorLayer layer, int width, int height, int order, Bundle config)
      throws RemoteException
    {
    }
    
    public void registerOutputSurface(IBinder token, Surface surface, int width, int height)
      throws RemoteException
    {
    }
    
    public void unregisterLayer(IVRCompositorLayer layer)
      throws RemoteException
    {
    }
    
    public void unregisterOutputSurface(IBinder token)
      throws RemoteException
    {
    }
  }
}
