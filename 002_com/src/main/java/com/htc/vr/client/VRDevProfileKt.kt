/*
 * Holds the log tag used for profile messages, under JvmName VRDevProfileKt.
 */
@file:JvmName("VRDevProfileKt")

package com.htc.vr.client

private val TAG = "[VRProfile]"
