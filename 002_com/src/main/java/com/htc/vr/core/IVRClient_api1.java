/*
 * Defines a six-call Binder interface and the code that carries those calls between processes. A
 * caller wraps an IBinder with Stub.asInterface. For an in-process object it gets that object
 * back; otherwise it gets a Proxy, which writes each call's arguments into a Parcel, sends them
 * under a transaction code and reads the reply. On the receiving side, Stub.onTransact reads the
 * fields back in the same order and calls the abstract methods a subclass implements. A
 * process-wide default implementation, which can be set only once, takes proxy calls whenever
 * transact returns false. Default supplies empty and null-returning bodies.
 */
package com.htc.vr.core;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Every proxy method passes flag 0 to transact, so each call is synchronous and the caller blocks
 * until the reply arrives. Failures of the link, and exceptions the other side writes back, reach
 * the caller as a RemoteException or are rethrown by readException.
 */
public abstract interface IVRClient_api1
  extends IInterface
{
  public abstract void finishActivity()
    throws RemoteException;
  
  public abstract InteractionMode getInteractionMode()
    throws RemoteException;
  
  public abstract String getSDKVersion()
    throws RemoteException;
  
  public abstract void notifyConfigChanged(Bundle bundle)
    throws RemoteException;
  
  public abstract void serverReady(boolean hasExternalDisplay, boolean dimScreen)
    throws RemoteException;
  
  public abstract void updateOEMInternalBinder(IBinder oemBinder)
    throws RemoteException;
  
  public static abstract class Stub
    extends Binder
    implements IVRClient_api1
  {
    /**
     * This interface token is written first in every request and is checked by enforceInterface on
     * receipt. The methods repeat the literal instead of using this field, so a change to the name
     * must touch every copy.
     */
    private static final String DESCRIPTOR = "com.htc.vr.core.IVRClient_api1";
    /**
     * These codes are the wire identity of each call, and Proxy and Stub must agree on them in
     * both processes. Renumbering any of them breaks compatibility with a peer that uses the
     * current numbers.
     */
    static final int TRANSACTION_finishActivity = 1;
    static final int TRANSACTION_getInteractionMode = 4;
    static final int TRANSACTION_getSDKVersion = 3;
    static final int TRANSACTION_notifyConfigChanged = 6;
    static final int TRANSACTION_serverReady = 2;
    static final int TRANSACTION_updateOEMInternalBinder = 5;
    
    /**
     * Registers this object under the descriptor, so queryLocalInterface on the same binder finds
     * it and asInterface can return it directly.
     */
    public Stub()
    {
      attachInterface(this, "com.htc.vr.core.IVRClient_api1");
    }
    
    /**
     * A null binder gives null. A binder in the same process yields the object itself, so calls
     * run directly with no Parcel copying. Any other binder is wrapped in a new Proxy on each
     * call.
     */
    public static IVRClient_api1 asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.htc.vr.core.IVRClient_api1");
      if ((localInterface != null) && ((localInterface instanceof IVRClient_api1))) {
        return (IVRClient_api1)localInterface;
      }
      return new Proxy(binder);
    }
    
    /**
     * Stores the fallback in the Proxy's static field. Once a non-null value is stored, a further
     * call throws IllegalStateException. Passing null stores nothing and returns false, so a later
     * real call still succeeds.
     */
    public static boolean setDefaultImpl(IVRClient_api1 impl)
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
    
    public static IVRClient_api1 getDefaultImpl()
    {
      return Proxy.sDefaultImpl;
    }
    
    public IBinder asBinder()
    {
      return this;
    }
    
    /**
     * Each case checks the interface token, reads the arguments in exactly the order the matching
     * Proxy method wrote them, and calls the abstract method. It then writes the no-exception
     * header before any result. Returning true tells Binder the code was handled.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
      throws RemoteException
    {
      // IBinder.INTERFACE_TRANSACTION is answered with the descriptor so a caller can ask which
      // interface this binder speaks.
      if (code != INTERFACE_TRANSACTION)
      {
        // Declared before the switch so the serverReady case only has to set it when its flag is
        // non-zero.
        boolean dimScreen = false;
        switch (code)
        {
        default: 
          // Binder's own onTransact handles the framework's standard codes and returns false for
          // the rest, which is what lets a Proxy fall back to the default implementation.
          return super.onTransact(code, data, reply, flags);
        case TRANSACTION_notifyConfigChanged: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          Bundle bundle;
          // A nullable parcelable is preceded by an int flag: 0 means null, and non-zero means a
          // Bundle follows. Proxy.notifyConfigChanged writes 1 or 0 to match.
          if (data.readInt() != 0) {
            bundle = Bundle.CREATOR.createFromParcel(data);
          } else {
            bundle = null;
          }
          notifyConfigChanged(bundle);
          reply.writeNoException();
          return true;
        case TRANSACTION_updateOEMInternalBinder: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          // The binder reference is passed on as read; a null written by the proxy arrives as
          // null.
          updateOEMInternalBinder(data.readStrongBinder());
          reply.writeNoException();
          return true;
        case TRANSACTION_getInteractionMode: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          InteractionMode interactionMode = getInteractionMode();
          reply.writeNoException();
          // The result uses the same flag-then-body layout. PARCELABLE_WRITE_RETURN_VALUE tells
          // the object it is being written as a return value.
          if (interactionMode != null)
          {
            reply.writeInt(1);
            interactionMode.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
            return true;
          }
          reply.writeInt(0);
          return true;
        case TRANSACTION_getSDKVersion: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          String sdkVersion = getSDKVersion();
          reply.writeNoException();
          // writeString can carry null, so a null version reads back as null in
          // Proxy.getSDKVersion.
          reply.writeString(sdkVersion);
          return true;
        case TRANSACTION_serverReady: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          boolean hasExternalDisplay;
          // Booleans travel as ints, and any non-zero value means true; the proxy writes 1 for
          // true and 0 for false.
          if (data.readInt() != 0) {
            hasExternalDisplay = true;
          } else {
            hasExternalDisplay = false;
          }
          if (data.readInt() != 0) {
            dimScreen = true;
          }
          serverReady(hasExternalDisplay, dimScreen);
          reply.writeNoException();
          return true;
        case TRANSACTION_finishActivity: 
          data.enforceInterface("com.htc.vr.core.IVRClient_api1");
          finishActivity();
          reply.writeNoException();
          return true;
        }
      }
      reply.writeString("com.htc.vr.core.IVRClient_api1");
      return true;
    }
    
    /**
     * Client-side implementation holding the remote binder. Each method follows one pattern:
     * obtain two Parcels, write the token and arguments, transact, read the reply, and recycle
     * both Parcels in finally, even when an exception is thrown.
     */
    private static class Proxy
      implements IVRClient_api1
    {
      /**
       * One fallback shared by every proxy of this interface in the process; it is set through
       * Stub.setDefaultImpl.
       */
      public static IVRClient_api1 sDefaultImpl;
      private IBinder mRemote;
      
      Proxy(IBinder remote)
      {
        this.mRemote = remote;
      }
      
      public IBinder asBinder()
      {
        return this.mRemote;
      }
      
      public void finishActivity()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          // The reply is read when transact succeeds or no default is set, and readException
          // rethrows any exception the server wrote. Only a false return together with a set
          // default takes the fallback path.
          if ((this.mRemote.transact(TRANSACTION_finishActivity, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          // On the fallback path, the default receives the call directly and the reply Parcel is
          // never read.
          IVRClient_api1.Stub.getDefaultImpl().finishActivity();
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
        return "com.htc.vr.core.IVRClient_api1";
      }
      
      public InteractionMode getInteractionMode()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          if ((this.mRemote.transact(TRANSACTION_getInteractionMode, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            // Reads the flag the stub wrote: 0 gives null, and otherwise an InteractionMode is
            // rebuilt from the bytes that follow, using its CREATOR.
            if (reply.readInt() != 0)
            {
              return InteractionMode.CREATOR.createFromParcel(reply);
            }
            return null;
          }
          return IVRClient_api1.Stub.getDefaultImpl().getInteractionMode();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public String getSDKVersion()
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          if ((this.mRemote.transact(TRANSACTION_getSDKVersion, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return reply.readString();
          }
          return IVRClient_api1.Stub.getDefaultImpl().getSDKVersion();
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void notifyConfigChanged(Bundle bundle)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          // Writes the flag that onTransact reads before deciding whether to rebuild a Bundle.
          if (bundle != null)
          {
            data.writeInt(1);
            bundle.writeToParcel(data, 0);
          }
          else
          {
            data.writeInt(0);
          }
          if ((this.mRemote.transact(TRANSACTION_notifyConfigChanged, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRClient_api1.Stub.getDefaultImpl().notifyConfigChanged(bundle);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void serverReady(boolean hasExternalDisplay, boolean dimScreen)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          // Order matters: hasExternalDisplay is written first and dimScreen second, matching the
          // two readInt calls in onTransact. For example, (true, false) is sent as 1 then 0.
          data.writeInt(hasExternalDisplay ? 1 : 0);
          data.writeInt(dimScreen ? 1 : 0);
          if ((this.mRemote.transact(TRANSACTION_serverReady, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRClient_api1.Stub.getDefaultImpl().serverReady(hasExternalDisplay, dimScreen);
          return;
        }
        finally
        {
          reply.recycle();
          data.recycle();
        }
      }
      
      public void updateOEMInternalBinder(IBinder oemBinder)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.htc.vr.core.IVRClient_api1");
          // A binder is written as a reference, not copied, and may be null.
          data.writeStrongBinder(oemBinder);
          if ((this.mRemote.transact(TRANSACTION_updateOEMInternalBinder, data, reply, 0)) || (IVRClient_api1.Stub.getDefaultImpl() == null))
          {
            reply.readException();
            return;
          }
          IVRClient_api1.Stub.getDefaultImpl().updateOEMInternalBinder(oemBinder);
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
   * Void methods here do nothing, queries return null, and asBinder returns null because the class
   * has no binder of its own. It fits the one-time setDefaultImpl fallback.
   */
  public static class Default
    implements IVRClient_api1
  {
    public IBinder asBinder()
    {
      return null;
    }
    
    public void finishActivity()
      throws RemoteException
    {
    }
    
    public InteractionMode getInteractionMode()
      throws RemoteException
    {
      return null;
    }
    
    public String getSDKVersion()
      throws RemoteException
    {
      return null;
    }
    
    public void notifyConfigChanged(Bundle bundle)
      throws RemoteException
    {
    }
    
    public void serverReady(boolean hasExternalDisplay, boolean dimScreen)
      throws RemoteException
    {
    }
    
    public void updateOEMInternalBinder(IBinder oemBinder)
      throws RemoteException
    {
    }
  }
}
