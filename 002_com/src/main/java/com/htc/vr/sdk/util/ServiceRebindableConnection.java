package com.htc.vr.sdk.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Instances of this class manage an {@link IBinder} and can be rebind service
 * while service is dead.
 */
public abstract class ServiceRebindableConnection {
    private static final String DEFAULT_TAG = "ServiceRebindableConnection";
    private String TAG = DEFAULT_TAG;

    private IBinder mIBinder = null;
    private OnBinderDiedListener mOnBinderDiedListener = null;
    /**
     * Counts rebind attempts after binder death. Only release() resets it; a successful rebind
     * does not.
     */
    private int mCount = 0;
    private int mMaxCountOfRebind = 10;

    /**
     * Handle when the service binder has died.
     */
    public interface OnBinderDiedListener {
        /**
         * Called when the service binder has died.
         */
        public void binderDied();
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        /**
         * Called when a connection to the Service has been established, with
         * the {@link IBinder} of the communication channel to the service.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder boundService) {
            // The binder is stored first so the private binderDied() can later unlink it.
            mIBinder = boundService;
            Log.d(TAG, "onServiceConnected() connected mIBinder = " + mIBinder);
            try {
                // linkToDeath throws RemoteException if the binder is already dead. Then no death
                // callback fires, and the failure is only logged.
                mIBinder.linkToDeath(mServiceDeathRecipient, 0);
            } catch (RemoteException e) {
                Log.d(TAG, "boundService.linkToDeath() e = " + e);
            }
            // The subclass callback runs after the death link is set up.
            ServiceRebindableConnection.this.onServiceConnected(name, boundService);
        }

        /**
         * Called when a connection to the Service has been lost.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected() mIBinder = " + mIBinder);
            // mIBinder is not cleared here. Rebinding is driven only by the death recipient.
            ServiceRebindableConnection.this.onServiceDisconnected(name);
        }
    };

    /**
     * Handles when an {@link IBinder} have died.
     */
    private IBinder.DeathRecipient mServiceDeathRecipient = new IBinder.DeathRecipient() {
        /**
         * Called when the binder has died; rebinds while under the limit and
         * notifies the listener.
         */
        @Override
        public void binderDied() {
            Log.d(TAG, "mServiceDeathRecipient() mCount = " + mCount);
            // With the default limit of 10, deaths 1 to 10 each rebind and the 11th does not. The
            // listener below is notified on every death.
            if (mCount < mMaxCountOfRebind) {
                // Calls the outer private binderDied(), which does the unlink and rebind.
                ServiceRebindableConnection.this.binderDied();
            }
            if (null != mOnBinderDiedListener) {
                Log.d(TAG, "mServiceDeathRecipient() binderDied()");
                // The listener runs after the rebind attempt has been requested.
                mOnBinderDiedListener.binderDied();
            }
        }
    };

    protected abstract Context getContext();

    /**
     * Get an intent to startup bind service.
     * 
     * @return An intent to startup bind service.
     */
    protected abstract Intent getBindServiceIntent();

    /**
     * Called when a connection to the Service has been established, with
     * the {@link IBinder} of the communication channel to the service.
     * 
     * @param name The concrete component name of the service that has been
     *            connected.
     * @param boundService The IBinder of the Service's communication channel,
     *            which you can now make calls on.
     */
    public abstract void onServiceConnected(ComponentName name, IBinder boundService);

    /**
     * Called when a connection to the Service has been lost.
     * 
     * @param name The component name of the service has lost connection.
     */
    public abstract void onServiceDisconnected(ComponentName name);

    /**
     * Constructs an {@link ServiceRebindableConnection} with a default
     * {@link #TAG} which set by the class simple name.
     */
    public ServiceRebindableConnection() {
        TAG = DEFAULT_TAG;
    }

    /**
     * Constructs an {@link ServiceRebindableConnection} with given
     * {@link #TAG}
     * 
     * @param tag a human readable string for log print out
     */
    public ServiceRebindableConnection(final String tag) {
        TAG = tag;
    }

    /**
     * Gets how many times this RebindableConnection has tried to rebind the
     * service after the binder died.
     * 
     * @return how many times this RebindableConnection has tried to rebind
     *         the service after the binder died.
     */
    public int getCount() {
        return mCount;
    }

    /**
     * Gets how many max times this RebindableConnection will try to rebind
     * the service after the binder died.
     * 
     * @return how many max times this RebindableConnection will try to
     *         rebind the service.
     */
    public int getMaxCountOfRebind() {
        return mMaxCountOfRebind;
    }

    /**
     * Sets how many max times this RebindableConnection will try to rebind
     * the service after the binder died.
     * 
     * @param newValue how many max times this RebindableConnection should
     *            try to rebind the service.
     */
    public void setMaxCountOfRebind(final int newValue) {
        // A value of 0 or less disables rebinding. The listener is still notified.
        mMaxCountOfRebind = newValue;
    }

    /**
     * Try to connect to an existing service run inside the process that is
     * currently running for the given user.
     * 
     * @param conn Unused; the internal connection is always bound.
     * @return If you have successfully bound to the service, true is returned
     * @see {@link Context#bindService}
     */
    private boolean bindService(ServiceConnection conn) {
        // Both abstract hooks may return null. Either case is logged and treated as a failed bind.
        Context context = getContext();
        if (null == context) {
            Log.e(TAG, "bindService() error: getContext() = null.");
            return false;
        }
        Intent serviceIntent = getBindServiceIntent();
        if (null == serviceIntent) {
            Log.e(TAG, "bindService() error: getBindServiceIntent() = null.");
            return false;
        }
        // Always binds mConnection, whatever conn is, so callbacks reach this wrapper.
        // BIND_AUTO_CREATE starts the service if it is not running.
        return context.bindService(serviceIntent, mConnection, context.BIND_AUTO_CREATE);
    }

    /**
     * Disconnect from an application service. You will no longer receive calls
     * as the service is restarted, and the service is now allowed to stop at
     * any time.
     * 
     * @param conn Unused; the internal connection is always unbound.
     * @see {@link Context#unbindService}
     */
    private void unbindService(ServiceConnection conn) {
        Context context = getContext();
        if (null == context) {
            Log.e(TAG, "unbindService() error: getContext() = null.");
            return;
        }
        // Context.unbindService throws IllegalArgumentException if this connection is not
        // currently bound.
        context.unbindService(mConnection);
    }

    /**
     * Gets an {@link ServiceConnection} which has be build by this
     * wrapper.
     * 
     * @return an {@link ServiceConnection} which has be build by this
     *         wrapper.
     */
    public ServiceConnection getConnection() {
        return mConnection;
    }

    /**
     * Must call release when application exit. This function clears the
     * binder, the listener and the rebind count.
     */
    public void release() {
        // Does not unbind; call unbindService() separately to drop the connection.
        mIBinder = null;
        mOnBinderDiedListener = null;
        mCount = 0;
        Log.d(TAG, "release() mIBinder = " + mIBinder);
    }

    /**
     * Unlinks the death recipient from the dead binder and tries to bind the
     * requested service once again.
     * 
     * @return If you have successfully bound to the service again, true is
     *         returned
     */
    private boolean binderDied() {
        IBinder boundService = getIBinder();
        Log.d(TAG, "binderDied() boundService = " + boundService);
        // Null after release(), or when a death has already been handled.
        if (null == boundService) {
            Log.d(TAG, "binderDied() mServiceManager == null.");
            return false;
        }
        // The flags value 0 matches the one passed to linkToDeath.
        boundService.unlinkToDeath(mServiceDeathRecipient, 0);
        mIBinder = null;
        // The count rises before the bind attempt, so a failed bind still uses up one attempt.
        ++mCount;
        // On success, onServiceConnected stores the new binder and links the death recipient
        // again.
        boolean result = bindService(mConnection);
        Log.d(TAG, "binderDied().  rebindService.  result=" + result);
        return result;
    }

    /**
     * Gets the {@link IBinder} of the communication channel to the service.
     * 
     * @return the {@link IBinder} of the communication channel to the
     *         service.
     */
    public IBinder getIBinder() {
        return mIBinder;
    }

    /**
     * Try to connect to an existing service run inside the process that is
     * currently running for the given user.
     * 
     * @return If you have successfully bound to the service, true is returned
     * @see {@link Context#bindService}
     */
    public boolean bindService() {
        return bindService(mConnection);
    }

    /**
     * Disconnect from an application service. You will no longer receive calls
     * as the service is restarted, and the service is now allowed to stop at
     * any time.
     * 
     * @see {@link Context#unbindService}
     */
    public void unbindService() {
        unbindService(mConnection);
    }

    /**
     * Registers a {@link OnBinderDiedListener} which can receive the
     * BinderDied event.
     * 
     * @param listener an {@link OnBinderDiedListener} which can receive the
     *            BinderDied event.
     */
    public void setOnBinderDiedListener(OnBinderDiedListener listener) {
        mOnBinderDiedListener = listener;
    }
}
