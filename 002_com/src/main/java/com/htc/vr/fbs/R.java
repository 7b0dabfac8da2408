package com.htc.vr.fbs;

public final class R {
    private R() { }
}
