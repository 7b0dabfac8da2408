package com.htc.vr

/**
 * Device profile read from the runtime. VRDevProfile fills its declared fields by name from the
 * service's Bundle, and the native side reads them; keys with no field here are skipped.
 */
class DevProfile
