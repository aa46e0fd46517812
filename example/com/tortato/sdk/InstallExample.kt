/*
 * Runs the install SDK end to end against a local attribution server. It registers a link under
 * the device fingerprint that init also computes, starts the SDK with the server's address and
 * reports an app open. It then fetches and prints the matched install params and waits for the
 * server to record the open report.
 */
package com.tortato.sdk

import app.device.AudioFocusController
import attribution.AttributionServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Runs the install SDK against the stand-in attribution server: mvn -B test -Dtest=InstallExample */
@RunWith(RobolectricTestRunner::class)
class InstallExample {
    @Test fun run() {
        val app = RuntimeEnvironment.getApplication()
        AttributionServer("demo-app").use { server ->
            val fingerprint = AudioFocusController.collectDeviceFingerprint(app).id
            server.registerLink(fingerprint, "spring", "Spring campaign", mapOf("inviter" to "alice", "coins" to 100))
            println("Attribution server at ${server.url}, link registered for fingerprint $fingerprint")

            Tortato.init(app, TortatoConfig("demo-app", server.url))
            Tortato.reportOpen(userId = "user-1")
            val params = runBlocking { Tortato.getParams() }
            println("matched=${params.matched} channel=${params.channelCode} (${params.channelName}) " +
                "customParams=${params.customParams} inviter=${params.getString("inviter")} coins=${params.getInt("coins")}")

            // Polls at most 200 times, 10 ms each, so about two seconds, for a request whose path
            // ends in report. The wait is needed because reportOpen only launches the send and
            // returns.
            repeat(200) { if (server.received.none { it.first.endsWith("report") }) Thread.sleep(10) }
            println("Server kept the open report: ${server.received.lastOrNull { it.first.endsWith("report") }?.second}")
        }
    }
}
