/*
 * Mutable provider details with empty or false defaults; the empty companion object lets extension
 * members be declared on it.
 */
package com.htc.vr.core

data class RemoteMRCastProviderInfo( var name: String = "",
									  var supportedPose: Boolean = false,
									  var pkgName: String = "") {
	companion object
}
