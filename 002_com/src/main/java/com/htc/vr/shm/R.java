package com.htc.vr.shm;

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
