/*
 * Holds an install match result with channel fields, an error text and a custom parameter map.
 * getString stringifies any non-null value, getInt takes any Number and truncates it (2.9 gives
 * 2), getBoolean needs a real Boolean, and each returns its default when the key is missing or the
 * type fails.
 */
package com.tortato.sdk

/**
 * 安装参数
 */
data class InstallParams(
    /** 是否匹配到结果 */
    val matched: Boolean,
    /** 匹配类型 */
    val matchType: String? = null,
    /** 匹配分数 */
    val matchScore: Int? = null,
    /** 渠道标识 */
    val channelCode: String? = null,
    /** 渠道名称 */
    val channelName: String? = null,
    /** 自定义参数 */
    val customParams: Map<String, Any?> = emptyMap(),
    /** 错误信息 */
    val error: String? = null
) {
    /**
     * Has no body, so it adds no members, but it lets extension functions target
     * InstallParams.Companion.
     */
    companion object

    /**
     * 获取参数值，带类型转换
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> get(key: String): T? = customParams[key] as? T

    /**
     * 获取字符串参数
     */
    fun getString(key: String, default: String = ""): String = customParams[key]?.toString() ?: default

    /**
     * 获取整数参数
     */
    fun getInt(key: String, default: Int = 0): Int = (customParams[key] as? Number)?.toInt() ?: default

    /**
     * 获取布尔参数
     */
    fun getBoolean(key: String, default: Boolean = false): Boolean = (customParams[key] as? Boolean) ?: default
}
