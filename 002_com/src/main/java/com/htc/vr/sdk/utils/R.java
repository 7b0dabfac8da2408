package com.htc.vr.sdk.utils;

/**
 * Resource holder of this library.
 */
public final class R {

    /**
     * private Default Constructor
     */
    private R() {
        // do nothing
    }
}
