/*
 * Abstract base for a VR service connector that gives every callback a do-nothing default, or
 * false for the boolean ones, so subclasses override only what they need, and that provides
 * configuration lookups. Configuration comes from a Bundle held in a static field, so all
 * instances share it. It is fetched once from the decorator when environment verification
 * completes, or replaced when onConfigChanged delivers a new one. String lookups read that Bundle
 * first and fall back to asking the decorator per key, while boolean lookups read only the Bundle.
 */
package com.htc.vr.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public abstract class VRBaseServiceConnector implements VRServiceConnector{
        private static final String TAG = VRBaseServiceConnector.class.getSimpleName(); 
        /**
         * Static, so every connector instance shares the same list.
         */
        protected static List<Bitmap> mLoadingAnimation = new ArrayList<Bitmap>();
        protected static Bundle mBundle = null;
        /**
         * Null until a subclass assigns it; the config helpers check it before use, so with no
         * decorator they return null.
         */
        protected VRActivityDecorator mDecorator = null;
        protected Activity mOwner = null;

        @Override
        public void onCreate(Activity owner, Bundle instance){
        }

        @Override
        public void onDestroy(){

        }
        /**
         * Fetches the shared Bundle only when none is cached yet, so a Bundle set earlier by
         * onConfigChanged or by another instance is kept. The log line records whether later
         * lookups will hit the cached Bundle or fall back to per-key decorator queries.
         */
        public void onVrEnvironmentVerifyCompleted(boolean hasExternalDisplay) {
            if (mDecorator != null) {
                if (mBundle == null) {
                    mBundle = mDecorator.getConfigBundle(null);
                }
                if (mBundle != null) {
                    Log.i(TAG, "onVrEnvironmentVerifyCompleted() Load config once");
                } else {
                    Log.i(TAG, "onVrEnvironmentVerifyCompleted() Load config per key");
                }
            } else {
                Log.i(TAG, "onVrEnvironmentVerifyCompleted() Load config per key");
            }
        }
        public void triggerClientReady() {
        }
        @Override
        public void onVRActivityResume() {

        }
        @Override
        public void onVRActivityPause() {

        }
        public void onButtonEvent(int action, int button) {

        }
        public void onButtonEvent(int action, int button , int controllerIndex) {

        }
        public void onControllerConnected(boolean attach, int controllerIndex) {

        }
        public void onRayEvent(int action, float x, float y, int index) {

        }
        public void onConfigChanged(Bundle bundle) {
                Log.d(TAG, "onConfigChanged()");
                // Replaces the shared Bundle for all instances; passing null makes later string
                // lookups fall back to the decorator.
                mBundle = bundle;
        }
        public boolean enableSpectatorRecording(boolean enabled, int mode, int flag, float fovLeft, float fovRight, float fovBottom, float fovTop) {
            return false;
        }

        public void onOverlayShow(int overlayId) {

        }
        public void onOverlayDismiss(int overlayId) {

        }
        public boolean onPassThroughStatusChanged(int action, boolean isSync) {
            return false;
        }

        public void onInteractionModeChange(int mode) {
        }

        public void onHMDLostTracking(boolean lostTracking) {
        }

        public void onDefaultTriggerIdChanged(int triggerId) {
        }

        public boolean setPassthroughFocus(int focus) {
            return false;
        }

        public boolean setPassthroughScale(float scale) {
            return false;
        }

        public boolean setPassthroughFSE(float scale) {
                return false;
        }

        public boolean setPassthroughQuality(int quality) {
            return false;
        }
        /**
         * Returns null when no decorator is set, otherwise whatever the decorator reports for the
         * key.
         */
        protected String getValueFromDecorator(String key) {
            String value = null;
            if (mDecorator != null) {
                value = mDecorator.getConfigData(key);
                Log.d(TAG, "getValueFromDecorator() key = " + key + " value = " + value);
            }
            return value;
        }
        /**
         * Returns null when no Bundle is cached or the key has no string value.
         */
        protected String getValueFromBundle(String key) {
            String value = null;
            if (mBundle != null) {
                value = mBundle.getString(key);
                Log.d(TAG, "getValueFromBundle() key = " + key + " value = " + value);
            }
            return value;
        }
        /**
         * Bundle.getBoolean yields false for a missing key, so a missing key and a missing Bundle
         * both read as false.
         */
        protected boolean getBooleanValueFromBundle(String key) {
            boolean value = false;
            if (mBundle != null) {
                value = mBundle.getBoolean(key);
                Log.d(TAG, "getBooleanValueFromBundle() key = " + key + " value = " + value);
            }
            return value;
        }

        /**
         * Bundle first, decorator second, and an empty string in the Bundle counts as absent. For
         * example, a key mapped to "" in the Bundle returns the decorator's value, and if there is
         * no decorator the result is null.
         */
        protected String getConfigValue(String key) {
            String value = getValueFromBundle(key);
            if ((value == null) || (value.isEmpty())) {
                value = getValueFromDecorator(key);
            }
            return value;
        }
        /**
         * Never consults the decorator, so a boolean known only to the decorator reads as false.
         */
        protected boolean getBooleanConfigValue(String key) {
            return getBooleanValueFromBundle(key);
        }

        /**
         * Only null is replaced with the default; an empty string from the decorator is returned
         * as is.
         */
        protected String getConfigValue(String key, String defaultValue) {
            String value = getConfigValue(key);
            return (value != null) ? value : defaultValue;
        }

        public void onRenderReady() {
        }

        public void onRuntimeReady() {
        }

        public void onGazeTriggerChange(int gazeOption) {
        }

        public void releaseOverlaySurfaces() {
        }

        public void onVROverlayResume() {
        }

        public void notifySpectatorPassthroughRecordingPose(float[] HeadToEyes) {
        }

        public void notifySpectatorPassthroughRecordingPoseTs(long ts) {
        }
}
