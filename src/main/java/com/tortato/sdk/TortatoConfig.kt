package com.tortato.sdk

/**
 * SDK settings: the app's key and the attribution server's base address.
 */
data class TortatoConfig(
    val key: String,
    val server: String
)
