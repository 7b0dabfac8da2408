/*
 * Checks the licence rules of RRFrontEndAdapter one at a time. Each licence is built to pass every
 * rule before the one it targets, so validateLicense must refuse it and log that rule's message.
 * The helper appends the last two lowercase hex digits of the body's MD5.
 */
package com.htc.vive.rrclient

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import java.security.MessageDigest

@RunWith(RobolectricTestRunner::class)
class RRFrontEndAdapterTest {
    /** Ends a licence body with the two hex digits its checksum rule asks for. */
    private fun checksummed(body: String) =
        body + MessageDigest.getInstance("MD5").digest(body.toByteArray()).joinToString("") { "%02x".format(it) }.takeLast(2)

    @Test
    fun eachLicenceRuleRefusesOnItsOwn() {
        val adapter = RRFrontEndAdapter(Robolectric.buildActivity(RRClient::class.java).get())
        adapter.setPackageName("com.example.frontend")
        // A licence here is year, month, this 32-character key, day and two check digits, 42
        // characters in all; the first entry has one check digit, 41 characters, and fails on
        // length alone.
        val key = "0".repeat(32)
        // Each licence passes the rules before its own.
        mapOf(
            "2999" + "12" + key + "31" + "a" to "Invalid license length.",
            "2999" + "12" + key + "31" + "zz" to "Invalid check sum.",
            checksummed("2000" + "01" + key + "01") to "Expired. Expire date of license is 2000-1-1",
            checksummed("2999" + "12" + key + "31") to "Invalid key.",
        ).forEach { (licence, rule) ->
            assertFalse(rule, adapter.validateLicense(licence))
            // The tag's newest log entry must be this licence's message, so a refusal that logs
            // nothing, or logs another rule, fails here.
            assertEquals("FrontEnd licence fail: $rule", ShadowLog.getLogsForTag("RRClient").last().msg)
        }
    }
}
