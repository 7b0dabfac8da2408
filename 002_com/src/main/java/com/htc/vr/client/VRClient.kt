package com.htc.vr.client

private const val TAG = "[VRClient]"
/**
 * Package and class name together identify the server-side service component.
 */
private const val SERVICE_PACKAGE_NAME = "com.htc.vr.core.server"
private const val SERVICE_CLASS_NAME = "com.htc.vr.core.server.VRClientService"
