/*
 * Reads and writes named settings through a ContentResolver whose provider holds rows with name
 * and value columns. The typed getters call getString, which returns the first non-null value
 * among matching rows, and then parse that text. When no value exists they log an error and fall
 * back to -1, false, 0.0f or 0.0. The writers turn the value into text and pass it to putString,
 * which updates the matching rows.
 */
package com.htc.vr.ext

import android.content.ContentResolver
import android.content.ContentValues
import android.net.Uri
import android.util.Log

private const val TAG = "[ContentResolverExt]"
private const val NAME = "name"
private const val VALUE = "value"

fun ContentResolver.getInt(uri: Uri, name: String): Int {
    val value = getString(uri, name)
    // The fallback covers only a missing value; stored text such as "abc" makes toInt throw
    // NumberFormatException instead of returning -1.
    return value?.toInt() ?: -1.also {
        Log.e(TAG, " Null value get from name : $name return -1")
    }
}


fun ContentResolver.getBoolean(uri: Uri, name: String): Boolean {
    val value = getString(uri, name)
    // toBoolean yields true only for "true" in any letter case, so a stored "1" reads as false.
    return value?.toBoolean() ?: false.also {
        Log.e(TAG, " Null value get from name : $name return false")
    }

}

fun ContentResolver.getFloat(uri: Uri, name: String): Float {
    val value = getString(uri, name)
    return value?.toFloat() ?: 0.0f.also {
        Log.e(TAG, " Null value get from name : $name return 0.0f")
    }

}


fun ContentResolver.getDouble(uri: Uri, name: String): Double {
    val value = getString(uri, name)
    return value?.toDouble() ?: 0.0.also {
        Log.e(TAG, " Null value get from name : $name return 0.0")
    }

}


fun ContentResolver.getString(uri: Uri, name: String): String? {
    // A null cursor from the provider is handled the same as finding no matching row.
    val cursor = query(uri, arrayOf(NAME, VALUE), "$NAME = ?", arrayOf(name), null) ?: return null
    try {
        // Returns the first non-null value; rows with a null value are logged and skipped
        while (cursor.moveToNext()) {
            val index = cursor.getColumnIndex(VALUE)
            cursor.getString(index)?.also {
                return it
            } ?: kotlin.run {
                Log.e(TAG, "null value at name : $name")
            }
        }
    } finally {
        cursor.close()
    }
    return null
}

fun ContentResolver.putBoolean(uri: Uri, name: String?, value: Boolean) = putString(uri, name, value.toString())

fun ContentResolver.putInt(uri: Uri, name: String?, value: Int) = putString(uri, name, value.toString())


fun ContentResolver.putString(uri: Uri, name: String?, value: String): Int {
    val whereClause = "$NAME = ?"
    var whereArgs: Array<String?> = arrayOf(name)
    var cv = ContentValues()
    cv.put(NAME, name)
    cv.put(VALUE, value)
    // update never inserts, so a name with no existing row returns 0 and is still logged as a
    // success.
    var ret = update(uri, cv, whereClause, whereArgs)
    if (ret < 0) {
        Log.e(TAG, "update data failed")
    } else {
        Log.i(TAG, "update $ret data success")
    }


    return ret
}
