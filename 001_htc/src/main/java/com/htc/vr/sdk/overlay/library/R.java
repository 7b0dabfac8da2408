package com.htc.vr.sdk.overlay.library;

public final class R {
    private R() {
    }
}
