/*
 * Holds the constants that NetworkManager and CommonHeaderInterceptor read when building the HTTP
 * client and request headers. It also has two helpers that decide whether a response code counts
 * as success.
 */
package com.example.androidemptyproject.net.api

/**
 * API 基址、超时、业务成功码、请求头等集中配置。 / Centralized API base URL, timeouts, success codes, headers.
 */
object ApiConfig {
    /** 默认 Debug 基址 / Default debug base URL. */
    const val DEBUG_BASE_URL = "https://api.app.example/api/"

    /** 默认 Release 基址 / Default release base URL. */
    const val RELEASE_BASE_URL = "https://api.app.example/api/"

    /** 当前 BASE_URL / Current base URL. */
    const val BASE_URL = "https://api.app.example/api/"

    /**
     * These are per-phase limits in seconds, passed to OkHttp in NetworkManager.init. The
     * 30-second call timeout caps the whole call, including any redirects and retries.
     */
    const val CONNECT_TIMEOUT_SECONDS: Long = 10
    const val READ_TIMEOUT_SECONDS: Long = 15
    const val WRITE_TIMEOUT_SECONDS: Long = 15
    const val CALL_TIMEOUT_SECONDS: Long = 30

    /** 业务成功码 / Success code. */
    const val CODE_SUCCESS: Int = 0

    /**
     * 另一种业务成功码 code=1。
     * Alternative success code=1.
     */
    const val CODE_SUCCESS_V2: Int = 1

    /** HTTP 200 成功码 / HTTP OK code. */
    const val CODE_HTTP_OK: Int = 200

    /** 成功码集合：0、1 或 200 均视为成功 / Accept 0, 1 and 200 as success. */
    fun isSuccessV2(code: Int?): Boolean {
        // A null code matches none of the three constants, so null yields false. For example, 0, 1
        // and 200 pass, while 2 fails.
        return code == CODE_SUCCESS || code == CODE_SUCCESS_V2 || code == CODE_HTTP_OK
    }

    /** 单一成功码判定：仅 code=1 为成功。 / Strict success check with code=1 only. */
    fun isSuccessV2Strict(code: Int?): Boolean = code == CODE_SUCCESS_V2

    const val HEADER_USER_AGENT: String = "User-Agent"
    const val HEADER_AUTHORIZATION: String = "Authorization"
    /**
     * Ends in a space so the token can be appended directly, turning token abc into "Bearer abc".
     */
    const val BEARER_PREFIX: String = "Bearer "

    /** 默认 UA / Default User-Agent. */
    const val USER_AGENT_DEFAULT: String = "AndroidEmptyProject/1.0 (com.example.tacklebook; Android)"

    /**
     * 根据调试状态返回基址（纯函数，便于单元测试）/ Pure helper to resolve base URL by debug flag.
     */
    fun currentBaseUrl(isDebug: Boolean): String =
        if (isDebug) DEBUG_BASE_URL else RELEASE_BASE_URL
}
