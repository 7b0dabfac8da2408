/*
 * A closeable source of input states looked up by path string, with start and stop for listening.
 */
package com.htc.vr.client

import com.htc.vr.XrState

interface InputSource : AutoCloseable {
    fun get(path: String): XrState?

    fun enumerate() : Collection<String>

    fun start(listener: InputSourceListener): Boolean

    fun stop()
}
