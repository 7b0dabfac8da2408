/*
 * Ties a native object to a Callback: nativeCreate builds the object in the constructor and
 * nativeDelete frees it in finalize. The Callback receives init, quit and input-request calls
 * through private forwarding methods. The static block loads wvr_runtime before any native method
 * can run, and the Context argument is not stored.
 */
package com.htc.vr.core;

import android.content.Context;

// Bridge between the native extension function and a Java callback.
public class ExtensionFunc {
    interface Callback {
        public int init(int flag);
        public void quit();

        public boolean setInputRequest(int type, InputAttribute[] request);
    }

    // an indication tag
    static final String TAG = "NopExtensionFunc";

    // an private callback object.
    private final ExtensionFunc.Callback mCallback;

    // an handle representing C++ object.
    private long ptr = 0;

    @Override
    protected void finalize() {
        nativeDelete(ptr);
    }
    public ExtensionFunc(Context context, ExtensionFunc.Callback cb) {
        ptr = nativeCreate();
        mCallback = cb;
    }

    private int init(int flag) {
        return mCallback.init(flag);
    }

    private void quit() {
        mCallback.quit();
    }

    private void setInputRequest(int type, InputAttribute[] request) {
        // The boolean returned by the callback is dropped.
        mCallback.setInputRequest(type, request);
    }

    // helpers for the native side
    private static InputAttribute[] createInputAttributeArray(int length) {
        // Returns an array of nulls; the elements are filled separately, for example with
        // createInputAttribute.
        return new InputAttribute[length];
    }
    private static InputAttribute createInputAttribute(int id, int capability, int axis) {
        return new InputAttribute(id, capability, axis);
    }

    private native long nativeCreate();
    private native void nativeDelete(long ptr);

    static {
        System.loadLibrary("wvr_runtime");
    }
}
