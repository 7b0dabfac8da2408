/*
 * Holds the content-provider authority, table names and column names for the runtime_config tables
 * arena and hw_state.
 */
package com.htc.vr

import android.net.Uri

object RuntimeConfig {
  val AUTHORITY = "runtime_config"

  val CONTENT_URI = Uri.parse("content://runtime_config")
  val ARENA_TABLE = "arena"
  val HW_STATE_TABLE = "hw_state"

  object Arena {
    /**
     * Built from AUTHORITY, so it equals CONTENT_URI plus the table path; arena rows also carry a
     * type column.
     */
    val URI = Uri.parse("content://$AUTHORITY/arena")
    val NAME = "name"
    val VALUE = "value"
    val TYPE = "type"
  }

  object HwState {
    val URI = Uri.parse("content://$AUTHORITY/hw_state")
    val NAME = "name"
    val VALUE = "value"
  }
}
