package com.htc.vr.ext

import java.util.Locale

/**
 * "Level" gives "level"; an empty string stays empty.
 */
fun String.firstLowercase(): String =
    if (isEmpty()) this else this[0].toString().lowercase(Locale.ROOT) + substring(1)
