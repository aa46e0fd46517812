/*
 * Holds the SDK's process-wide state and entry points. init stores the context, config,
 * preferences and device fingerprint, and starts a background referrer lookup. getParams and
 * reportOpen then work from that state on one shared IO coroutine scope. The last two suspend
 * helpers turn callback APIs, the install referrer client and an OkHttp call, into suspending
 * calls.
 */
package com.tortato.sdk

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import app.device.AudioFocusController
import app.install.InstallParamsDelivery
import app.install.InstallParamsFetch
import app.install.OpenReporter
import app.install.PlayStoreReferrerFetch
import app.install.ReferrerFetch
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Response

/**
 * Install-attribution SDK: matches this install to a link and reports app opens.
 */
object Tortato {
    /**
     * These are set only by init; reading one before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    private lateinit var config: TortatoConfig
    private lateinit var fingerprint: Fingerprint
    /**
     * SupervisorJob keeps one failed launch from cancelling the scope, so later launches still
     * run.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    lateinit var prefs: SharedPreferences
    /** Writes nulls; numbers are read back as Double. */
    val json: Gson = GsonBuilder().serializeNulls().create()
    val httpClient = OkHttpClient()

    /** The last matched params, returned by getParams without asking the server again. */
    @Volatile var cachedParams: InstallParams? = null

    /**
     * Keeps the config and preferences, takes the device fingerprint and starts the referrer lookup.
     */
    fun init(context: Context, config: TortatoConfig) {
        this.context = context.applicationContext
        this.config = config
        prefs = context.getSharedPreferences("tortato_sdk", Context.MODE_PRIVATE)
        fingerprint = AudioFocusController.collectDeviceFingerprint(context)
        // The lookup runs in the background; init returns without waiting for it.
        scope.launch { ReferrerFetch().fetch() }
    }

    /**
     * A cached match answers at once; otherwise the server is asked, using the config and
     * fingerprint from init.
     */
    suspend fun getParams(): InstallParams =
        cachedParams ?: InstallParamsFetch(config, fingerprint).fetch()

    fun getParams(callback: InstallParamsCallback) {
        scope.launch { InstallParamsDelivery(callback).deliver() }
    }

    fun reportOpen(userId: String? = null, channelCode: String? = null) {
        scope.launch { OpenReporter(config, fingerprint, userId, channelCode).report() }
    }

    suspend fun fetchInstallReferrer() {
        val referrer = PlayStoreReferrerFetch().fetch() as String?
        log("Install referrer: $referrer")
        // Only a found referrer is stored, and apply writes it to disk in the background.
        if (referrer != null) prefs.edit().putString("install_referrer", referrer).apply()
    }

    /**
     * Returns the referrer string when setup answers OK, and null on any other response code or on
     * a disconnect.
     */
    suspend fun getInstallReferrerFromPlayStore(): String? = suspendCancellableCoroutine { cont ->
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(object : InstallReferrerStateListener {
            override fun onInstallReferrerSetupFinished(responseCode: Int) {
                val ok = responseCode == InstallReferrerClient.InstallReferrerResponse.OK
                val referrer = if (ok) client.installReferrer.installReferrer else null
                client.endConnection()
                // The isActive check avoids resuming twice, for example on a disconnect after
                // setup has already resumed, or resuming a cancelled coroutine.
                if (cont.isActive) cont.resume(referrer)
            }

            override fun onInstallReferrerServiceDisconnected() {
                if (cont.isActive) cont.resume(null)
            }
        })
    }

    /**
     * Cancelling the coroutine cancels the call, and an IOException is rethrown in the caller. The
     * caller owns the returned Response and must close it.
     */
    suspend fun await(call: Call): Response = suspendCancellableCoroutine { cont ->
        cont.invokeOnCancellation { call.cancel() }
        call.enqueue(object : Callback {
            override fun onResponse(call: Call, response: Response) = cont.resume(response)

            override fun onFailure(call: Call, e: IOException) = cont.resumeWithException(e)
        })
    }

    fun log(message: String) {
        Log.d("Tortato", message)
    }
}
