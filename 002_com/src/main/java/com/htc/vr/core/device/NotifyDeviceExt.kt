/*
 * A singleton whose only member is a version constant.
 */
package com.htc.vr.core.device

object NotifyDeviceExt {

	const val VERSION = 1

}
