package com.htc.vr.core

/**
 * `GLCHK` is a inline generic function that wraps any `GL*` function
 * and calls `checkError()` explicitly to catch some GL error.
 */
inline fun <T> GLCHK(f:() -> T): T {
    // If f throws, checkError is skipped; otherwise the result is returned only when no GL error
    // is pending.
    val r = f()
    GLHelper.checkError()
    return r
}

/**
 * The postfix form of `GLCHK`: the GL call has run when its result reaches here.
 */
fun <T> T.GLThrowOnFail(): T = GLCHK { this }
