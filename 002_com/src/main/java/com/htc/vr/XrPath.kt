/*
 * Common contract for anything exposing a full path string, such as XrActionPath.
 */
package com.htc.vr

interface XrPath {
    val path: String
}
