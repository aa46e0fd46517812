package com.tortato.sdk

import android.os.Looper
import app.device.AudioFocusController
import attribution.AttributionServer
import com.android.installreferrer.api.InstallReferrerClient
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class TortatoTest {
    private val app = RuntimeEnvironment.getApplication()
    private val server = AttributionServer("key")
    private val id by lazy { AudioFocusController.collectDeviceFingerprint(app).id }

    @Before fun setUp() {
        InstallReferrerClient.referrer = null
        Tortato.cachedParams = null
        start(server.url)
    }

    @After fun tearDown() = server.close()

    private fun start(url: String) = Tortato.init(app, TortatoConfig("key", url))

    private fun params() = runBlocking { Tortato.getParams() }

    private fun lastSent(path: String) = server.received.last { it.first.endsWith(path) }.second

    private fun <T : Any> waitFor(value: () -> T?): T {
        repeat(500) {
            shadowOf(Looper.getMainLooper()).idle()
            value()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    @Test fun initKeepsConfigAndFingerprintAndLooksUpTheReferrer() {
        InstallReferrerClient.referrer = "utm_source=init"
        start(server.url)
        assertEquals("utm_source=init", waitFor { Tortato.prefs.getString("install_referrer", null) })
        params()
        val sent = lastSent("params")
        assertEquals("key", sent["appKey"])
        assertEquals(id, sent["fingerprintId"])
        assertTrue(Regex("[0-9a-f]{32}").matches(id))
    }

    @Test fun matchedParamsAreReadAndCached() {
        server.registerLink(id, "spring", "Spring sale", mapOf("room" to "42", "level" to 3, "vip" to true))
        val p = params()
        assertEquals(listOf(true, "fingerprint", 87, "spring", "Spring sale", null),
            listOf(p.matched, p.matchType, p.matchScore, p.channelCode, p.channelName, p.error))
        assertEquals("42", p.getString("room"))
        assertEquals(3, p.getInt("level"))
        assertTrue(p.getBoolean("vip"))
        assertEquals("42", p.get<String>("room"))
        assertEquals(listOf<Any>("-", 7, 7, true), listOf(p.getString("x", "-"), p.getInt("x", 7), p.getInt("room", 7), p.getBoolean("room", true)))
        val sent = lastSent("params")
        assertEquals("android", sent["platform"])
        assertEquals(32.0, (sent["deviceInfo"] as Map<*, *>)["colorDepth"])
        assertTrue(sent.containsKey("clipboardToken") && sent["clipboardToken"] == null)
        val asked = server.received.size
        assertEquals(p, params())
        assertEquals(asked, server.received.size)
    }

    @Test fun unmatchedAndFailedLookupsGiveUnmatchedParams() {
        assertEquals(InstallParams(false), params())
        server.reply = 500 to """{"code":0,"data":{"matched":true}}"""
        assertEquals(InstallParams(false), params())
        server.reply = 200 to """{"code":"""
        assertNotNull(params().error)
        start(AttributionServer("key").apply { close() }.url)
        val down = params()
        assertFalse(down.matched)
        assertNotNull(down.error)
        assertNull(Tortato.cachedParams)
    }

    @Test fun paramsAndErrorsReachTheCallbackOnTheMainThread() {
        server.registerLink(id, "spring", "Spring sale", emptyMap())
        val got = mutableListOf<Any>()
        Tortato.getParams(object : InstallParamsCallback {
            override fun onSuccess(params: InstallParams) {
                got += params.channelCode!! to (Looper.myLooper() == Looper.getMainLooper())
                throw IllegalStateException("app failed")
            }

            override fun onError(error: Exception) {
                got += error.message!! to (Looper.myLooper() == Looper.getMainLooper())
            }
        })
        waitFor { got.takeIf { it.size == 2 } }
        assertEquals(listOf("spring" to true, "app failed" to true), got)
    }

    @Test fun reportOpenSendsOnlyGivenFieldsAndLogsErrors() {
        Tortato.reportOpen(userId = "u1")
        val sent = waitFor { server.received.lastOrNull { it.first.endsWith("report") }?.second }
        assertEquals(listOf("app_open", "u1", id), listOf(sent["event"], sent["userId"], sent["fingerprintId"]))
        assertFalse(sent.containsKey("channelCode"))
        Tortato.reportOpen(channelCode = "spring")
        waitFor { server.received.count { it.first.endsWith("report") }.takeIf { it == 2 } }
        assertEquals(setOf("appKey", "fingerprintId", "platform", "event", "channelCode"), lastSent("report").keys)
        start(AttributionServer("key").apply { close() }.url)
        Tortato.reportOpen()
        waitFor { ShadowLog.getLogsForTag("Tortato").find { it.msg.startsWith("reportOpen error") } }
    }

    @Test fun referrerIsStoredAndSentOnlyWhenTheStoreGivesOne() {
        runBlocking { Tortato.fetchInstallReferrer() }
        assertNull(Tortato.prefs.getString("install_referrer", null))
        params()
        assertTrue(lastSent("params").let { it.containsKey("installReferrer") && it["installReferrer"] == null })
        InstallReferrerClient.referrer = "utm_source=store"
        runBlocking { Tortato.fetchInstallReferrer() }
        params()
        assertEquals("utm_source=store", lastSent("params")["installReferrer"])
    }
}
