/*
 * Wraps a path string as an XrPath, rejecting any path PathHelper reports invalid at construction.
 */
package com.htc.vr

data class XrUserPath(
    override val path: String
) : XrPath {
    init {
        require(PathHelper.isValidPath(path)) { "[${path}] is invalid path"}
    }
    override fun toString(): String = path
}
