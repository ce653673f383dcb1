/*
 * Rewrites every outgoing request before it is sent. It sets the default User-Agent, and adds an
 * Authorization header when UserPrefs holds a non-empty token. The token is read on each request,
 * so a login or logout applies to the next call.
 */
package com.example.androidemptyproject.net.http

import com.example.androidemptyproject.net.api.ApiConfig
import com.example.androidemptyproject.util.UserPrefs
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 公共请求头拦截器：补齐 User-Agent，并在有登录令牌时注入 Authorization。
 * Common header interceptor: injects User-Agent and, when logged in, the Authorization header.
 */
class CommonHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val builder = original.newBuilder()
            // 默认 UA / Default UA
            .header(ApiConfig.HEADER_USER_AGENT, ApiConfig.USER_AGENT_DEFAULT)

        // 注入 Bearer Token（如果有）/ Inject a Bearer token if present.
        val token = UserPrefs.accessToken
        // header() replaces any existing value, so a caller-set Authorization is overwritten
        // whenever a token exists.
        if (!token.isNullOrEmpty()) {
            builder.header(ApiConfig.HEADER_AUTHORIZATION, ApiConfig.BEARER_PREFIX + token)
        }

        return chain.proceed(builder.build())
    }
}
