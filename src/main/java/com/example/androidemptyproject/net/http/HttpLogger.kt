/*
 * Logs each request line and the response code with its round-trip time to logcat, under the tag
 * Http. NetworkManager adds it only when logging is enabled.
 */
package com.example.androidemptyproject.net.http

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

class HttpLogger : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        Log.d("Http", "--> ${request.method} ${request.url}")
        val response = chain.proceed(request)
        Log.d("Http", "<-- ${response.code} ${request.url} (${(System.nanoTime() - start) / 1_000_000}ms)")
        return response
    }
}
