package com.htc.vr.sdk;

import android.app.Activity;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.htc.vr.core.DeviceConnector;

/**
 * Helper class manage point to point data connections.
 */
public class VRCoreBridge {
    private static final String TAG = "VRCORE";

    private static DeviceConnector sDeviceConnector;

    /**
     * Notifies that an {@link Activity} is being created.
     */
    public static void notifyActivityCreate(Activity activity) {
        Log.i(TAG, "VRCoreBridge.notifyActivityCreate");
        // Must run before launchServer or shutdownServer, which dereference this field. Uses the
        // application context so the activity itself is not held.
        sDeviceConnector = new DeviceConnector(activity.getApplicationContext());
        nativeInit();
    }

    private static native void nativeInit();


    interface Actions {
        ParcelFileDescriptor makeConnection();
    }

    // Connection delegate object.
    private static Actions sActions;
    private static Object sActionsLock = new Object();

    static void notifyActivityPause() {
        nativeSetClientActive(false);
    }

    static void notifyActivityResume() {
        nativeSetClientActive(true);
    }

    private static native void nativeSetClientActive(boolean active);

    private static void waitActions() {
        synchronized (sActionsLock) {
            while (sActions == null) {
                try {
                    // TODO: Add timeout
                    sActionsLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is only logged, and the loop keeps waiting.
                    Log.e(TAG, "exception", e);
                }
            }
        }
    }

    static void setActions(Actions actions) {
        synchronized (sActionsLock) {
            sActions = actions;
            // Wakes every waiter. Setting null makes later waits block again.
            sActionsLock.notifyAll();
        }
    }

    private static int launchServer(String scene) {
        return sDeviceConnector.launchServer(scene);
    }

    private static void shutdownServer(String scene) {
        sDeviceConnector.shutdownServer(scene);
    }

    /**
     * Makes the connection. Waits until the connection delegate is set.
     *
     * @return a detached file descriptor integer for the connection, or -1 in case of errors.
     */
    private static synchronized int makeConnection() {
        // Blocks with no time limit until setActions supplies a delegate. The method is
        // class-synchronized, so only one caller waits at a time.
        waitActions();
        ParcelFileDescriptor fd = sActions.makeConnection();
        // detachFd hands ownership of the descriptor to the caller, which must close it. A null
        // from the delegate yields -1.
        return fd != null ? fd.detachFd() : -1;
    }
}
