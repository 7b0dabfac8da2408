/*
 * Base decorator for service connectors that passes each VRBaseServiceConnector callback on to a
 * wrapped connector when one is set. If no connector is wrapped, the void callbacks do nothing and
 * onPassThroughStatusChanged returns false. Wrappers can nest this way, each adding behaviour
 * around the next. A subclass that overrides a callback has to call super to keep the chain going.
 * The service name fields, connection and owner are left for subclasses to use.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.content.ServiceConnection;
import android.os.Bundle;

public abstract class VRServiceConnectorDecorator extends VRBaseServiceConnector {
    private static final String TAG = "VRSCD";
    protected String SERVICE_PACKAGE_NAME = "com.htc.vr.core.server";
    /**
     * Built once from SERVICE_PACKAGE_NAME during field setup. If a subclass later changes the
     * package name, this value does not follow.
     */
    protected String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".VROverlayServiceManager";
    protected ServiceConnection mConnection;
    protected Activity mOwner;
    protected VRBaseServiceConnector mServiceConnector;

    /**
     * Leaves mServiceConnector null, so every forwarded call is a no-op unless a subclass assigns
     * it.
     */
    public VRServiceConnectorDecorator(){}

    /**
     * Wraps the given connector, which gets every forwarded callback; passing null behaves like
     * the no-arg constructor.
     */
    public VRServiceConnectorDecorator(VRBaseServiceConnector serviceConnector){
        mServiceConnector = serviceConnector;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {

        if(mServiceConnector != null){
            mServiceConnector.onCreate(activity, savedInstanceState);
        }

    }

    @Override
    public void onVRActivityResume() {

        if(mServiceConnector != null){
            mServiceConnector.onVRActivityResume();
        }
    }

    @Override
    public void onVRActivityPause() {

        if(mServiceConnector != null){
            mServiceConnector.onVRActivityPause();
        }
    }

    @Override
    public void onDestroy() {

        if(mServiceConnector != null){
            mServiceConnector.onDestroy();
        }
    }

    @Override
    public void onButtonEvent(int deviceId, int button) {

        if(mServiceConnector != null){
            mServiceConnector.onButtonEvent(deviceId,button);
        }
    }

    /**
     * The three-argument overload is forwarded separately from the two-argument one, so the
     * wrapped connector sees whichever form was called.
     */
    @Override
    public void onButtonEvent(int id, int key, int action) {

        if(mServiceConnector != null){
            mServiceConnector.onButtonEvent(id, key, action);
        }
    }

    @Override
    public void onRayEvent(int deviceId, float x, float y, int action) {

        if(mServiceConnector != null){
            mServiceConnector.onRayEvent(deviceId, x, y, action);
        }
    }

    @Override
    public void onVROverlayResume() {

        if(mServiceConnector != null){
            mServiceConnector.onVROverlayResume();
        }
    }

    @Override
    public void triggerClientReady() {

        if(mServiceConnector != null){
            mServiceConnector.triggerClientReady();
        }
    }

    @Override
    public void onHMDLostTracking(boolean status) {

        if(mServiceConnector != null){
            mServiceConnector.onHMDLostTracking(status);
        }
    }

    @Override
    public void onOverlayShow(int aid) {

        if(mServiceConnector != null){
            mServiceConnector.onOverlayShow(aid);
        }
    }

    @Override
    public void onOverlayDismiss(int aid) {

        if(mServiceConnector != null){
            mServiceConnector.onOverlayDismiss(aid);
        }
    }

    @Override
    public void onDefaultTriggerIdChanged(int deviceId) {

        if(mServiceConnector != null){
            mServiceConnector.onDefaultTriggerIdChanged(deviceId);
        }
    }

    @Override
    public void releaseOverlaySurfaces() {

        if(mServiceConnector != null){
            mServiceConnector.releaseOverlaySurfaces();
        }
    }

    /**
     * Returns the wrapped connector's answer, or false when there is none.
     */
    @Override
    public boolean onPassThroughStatusChanged(int action, boolean isSync) {
        if(mServiceConnector != null){
            return mServiceConnector.onPassThroughStatusChanged(action, isSync);
        }
        return false;
    }
}
