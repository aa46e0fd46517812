// Stand-in for Play Install Referrer (no Play Store here): the store gives no referrer unless a test or run sets
// one with InstallReferrerClient.referrer.
package com.android.installreferrer.api

import android.content.Context

class InstallReferrerClient private constructor() {
  companion object {
    /** The stand-in's own setting: the referrer the store gives, or null for none. */
    @Volatile var referrer: String? = null

    fun newBuilder(@Suppress("UNUSED_PARAMETER") context: Context) = Builder()
  }

  object InstallReferrerResponse {
    const val OK = 0
    const val FEATURE_NOT_SUPPORTED = 2
  }

  class Builder {
    fun build() = InstallReferrerClient()
  }

  private val given = referrer

  val installReferrer: ReferrerDetails
    get() = ReferrerDetails(given)

  /**
   * Answers at once here; the real client answers after binding a service.
   */
  fun startConnection(listener: InstallReferrerStateListener) =
    listener.onInstallReferrerSetupFinished(
      if (given == null) InstallReferrerResponse.FEATURE_NOT_SUPPORTED else InstallReferrerResponse.OK
    )

  fun endConnection() {}
}

class ReferrerDetails(val installReferrer: String?)

interface InstallReferrerStateListener {
  fun onInstallReferrerSetupFinished(responseCode: Int)

  fun onInstallReferrerServiceDisconnected()
}
