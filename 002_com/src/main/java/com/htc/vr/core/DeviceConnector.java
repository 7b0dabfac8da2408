/*
 * Binds to a fixed plugin service class inside a named package, asks it for a socket through
 * IVRDeviceConnector, and hands the raw file descriptor to the caller. One binding is kept per
 * package and is reference-counted: repeated launches reuse it, and each shutdown releases one
 * reference, unbinding at zero. Both public methods are synchronized, which also guards the
 * connection map.
 */
package com.htc.vr.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import com.htc.vr.sdk.pluginkit.IVRDeviceConnector;

import java.util.HashMap;

public class DeviceConnector {
    private static final String TAG = "VRCORE";
    private final Context mContext;
    /**
     * Holds only bindings that produced at least one descriptor; a failed first launch unbinds and
     * is never stored.
     */
    private HashMap<String, ServiceConnectionWaiter> mConnectionMap = new HashMap<String, ServiceConnectionWaiter>();

    public DeviceConnector(Context context) {
        mContext = context;
    }

    /**
     * Blocks until the service connects, so it must not run on the thread that delivers
     * ServiceConnection callbacks, by default the main thread. Returns the descriptor or -1; only
     * a descriptor of 0 or more adds a reference.
     */
    public synchronized int launchServer(String packageName) {
        Log.i(TAG, "DeviceConnector.launchServer: " + packageName);

        ServiceConnectionWaiter waiter = mConnectionMap.get(packageName);
        if (waiter != null) {
            int fd = callMakeSocketConnectionLocked(waiter.mBinder);
            if (fd >= 0) {
                waiter.mRefCount++;
            }
            return fd;
        }

        waiter = new ServiceConnectionWaiter();
        Intent i = new Intent()
            .setClassName(packageName, "com.htc.vr.sdk.pluginkit.WVRPluginkitService");
        boolean bound = mContext.bindService(i, waiter, Context.BIND_AUTO_CREATE);
        if (bound && waiter.waitConnected()) {
            int fd = callMakeSocketConnectionLocked(waiter.mBinder);
            if (fd >= 0) {
                waiter.mRefCount++;
                mConnectionMap.put(packageName, waiter);
                return fd;
            }
            // The service connected but gave no descriptor, so the binding is dropped rather than
            // stored.
            mContext.unbindService(waiter);
        } else {
            if (bound) {
                mContext.unbindService(waiter);
            }
            Log.e(TAG, "DeviceConnector: failed to launch server: " + packageName);
        }
        return -1;
    }

    private int callMakeSocketConnectionLocked(IBinder binder) {
        IVRDeviceConnector connector = IVRDeviceConnector.Stub.asInterface(binder);
        try {
            Log.d(TAG, "DeviceConnector: call IVRDeviceConnector makeSocketConnection");
            ParcelFileDescriptor pfd = connector.makeSocketConnection();
            // detachFd hands ownership of the descriptor to the caller, who must close it; the
            // ParcelFileDescriptor no longer refers to it.
            return (pfd != null) ? pfd.detachFd() : -1;
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException", e);
        }
        return -1;
    }

    public synchronized void shutdownServer(String packageName) {
        Log.i(TAG, "DeviceConnector.shutdownServer: " + packageName);

        ServiceConnectionWaiter waiter = mConnectionMap.get(packageName);
        // An unknown package is ignored, and the binding is released once the count reaches zero,
        // so each call must pair with one successful launch.
        if (waiter != null && --waiter.mRefCount <= 0) {
            mConnectionMap.remove(packageName);
            mContext.unbindService(waiter);
        }
    }

    private static class ServiceConnectionWaiter implements ServiceConnection {
        /**
         * Counts descriptors handed out on this binding; mBound becomes true on the first
         * connection and is never reset.
         */
        int mRefCount;
        boolean mBound;
        IBinder mBinder;

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.i(TAG, "DeviceConnector.onServiceConnected: " + name.toString());
            synchronized (this) {
                mBound = true;
                mBinder = binder;
                notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "DeviceConnector.onServiceDisconnected: " + name.toString());
            synchronized (this) {
                notifyAll();
            }
        }

        boolean waitConnected() {
            synchronized (this) {
                if (mBound) {
                    return true;
                }

                try {
                    // A single wait, woken by either connect or disconnect; after a disconnect
                    // with no prior connect, mBound is still false and the launch fails.
                    wait();
                } catch (InterruptedException ex) {
                    Log.e(TAG, "DeviceConnector.waitConnected: interrupted, ex=" + ex.toString());
                    return false;
                }
                return mBound;
            }
        }
    }
}
