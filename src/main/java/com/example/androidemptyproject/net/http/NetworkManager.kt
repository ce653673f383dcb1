/*
 * Builds one OkHttpClient and one Retrofit instance on the first init call, then hands out
 * Retrofit service proxies and the shared Gson from them. The initialized flag guards the lateinit
 * fields: createService and gson() throw IllegalStateException until init has run. Once
 * initialized, init returns early and ignores any new baseUrl or enableLog value.
 */
package com.example.androidemptyproject.net.http

import android.content.Context
import com.example.androidemptyproject.net.api.ApiConfig
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/**
 * 网络层统一管理：负责 OkHttp + Retrofit 初始化与业务 Service 创建。
 * Unified network manager: builds OkHttp + Retrofit and creates business Services.
 *
 * 使用方式 / Usage:
 * 1. 在 Application.onCreate() 中调用 init(context) 完成初始化（幂等）/ init once in Application.onCreate
 * 2. 业务侧通过 createService<XService>() 获取 Service 实例 / create Services via createService
 */
object NetworkManager {
    /**
     * Volatile so a thread calling createService sees the value written by init on another thread.
     * Init and resetForTest also synchronize on the object.
     */
    @Volatile
    private var initialized = false

    private lateinit var okHttpClient: OkHttpClient
    private lateinit var retrofit: Retrofit
    private lateinit var gson: Gson

    /**
     * 多次调用安全（幂等）：仅首次执行真正初始化 / idempotent: only first call runs initialization.
     */
    @Synchronized
    fun init(context: Context, baseUrl: String = ApiConfig.BASE_URL, enableLog: Boolean = true) {
        if (initialized) return

        gson = GsonBuilder()
            .setLenient()
            .create()

        // HttpLogger is added before CommonHeaderInterceptor, so it handles each request before
        // the common headers are set.
        val interceptors = mutableListOf<Interceptor>()
        if (enableLog) {
            interceptors += HttpLogger()
        }
        interceptors += CommonHeaderInterceptor()

        val builder = OkHttpClient.Builder()
            .connectTimeout(ApiConfig.CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .readTimeout(ApiConfig.READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .writeTimeout(ApiConfig.WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
            .callTimeout(ApiConfig.CALL_TIMEOUT_SECONDS, TimeUnit.SECONDS)
        for (interceptor in interceptors) {
            builder.addInterceptor(interceptor)
        }
        okHttpClient = builder.build()

        retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .build()

        // Set last, so a reader that sees true also sees the fields assigned above. If any builder
        // call throws, for instance on an invalid baseUrl, the flag stays false and init can be
        // called again.
        initialized = true
    }

    /** 创建 Service（未初始化时抛错）/ create Service (throws if not initialized). */
    fun <T : Any> createService(serviceClass: Class<T>): T {
        check(initialized) { "NetworkManager 必须先在 Application.onCreate 中调用 init() 初始化" }
        return retrofit.create(serviceClass)
    }

    /** Reified 重载 / Reified overload. */
    inline fun <reified T : Any> createService(): T = createService(T::class.java)

    /**
     * 仅测试用：重置已初始化状态，允许重新 init。 / Test-only: reset initialized flag.
     */
    @Synchronized
    fun resetForTest() {
        // Only clears the flag; the old client and Retrofit stay in the fields until the next init
        // replaces them.
        initialized = false
    }

    /** 暴露给业务用的 Gson（如需手动解析）/ Expose shared Gson for manual parsing if needed. */
    fun gson(): Gson {
        check(initialized) { "NetworkManager 必须先 init() 后才能使用 gson()" }
        return gson
    }
}
