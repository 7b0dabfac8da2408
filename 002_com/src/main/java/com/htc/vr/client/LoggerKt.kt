/*
 * Holds a file-private log tag; JvmName sets the Java facade class name to LoggerKt.
 */
@file:JvmName("LoggerKt")

package com.htc.vr.client

private val TAG = "VRCORE"
