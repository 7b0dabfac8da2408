/*
 * Adds a chainable ByteBuffer extension that sets native byte order.
 */
package com.htc.vr.core.ext

import java.nio.ByteBuffer
import java.nio.ByteOrder

fun ByteBuffer.nativeOrder(): ByteBuffer = order(ByteOrder.nativeOrder())
