package com.tortato.sdk

/**
 * 设备指纹信息
 */
data class Fingerprint(
    /** 指纹 ID */
    val id: String,
    /** 平台标识 */
    val platform: String = "android",
    /** 设备型号 */
    val model: String?,
    /** 品牌 */
    val brand: String?,
    /** 操作系统版本 */
    val osVersion: String?,
    /** SDK 版本号 */
    val sdkVersion: Int?,
    /** 屏幕宽度（像素） */
    val screenWidth: Int?,
    /** 屏幕高度（像素） */
    val screenHeight: Int?,
    /** 屏幕像素密度 */
    val pixelRatio: Float?,
    /** 系统语言 */
    val language: String?,
    /** 时区 */
    val timezone: String?,
    /** 硬件 ID */
    val hardwareId: String?,
    /** 扩展字段 */
    val extra: Map<String, Any?>? = null
)
