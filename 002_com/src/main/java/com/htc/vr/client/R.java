package com.htc.vr.client;

public final class R {
   private R() {
   }
}
