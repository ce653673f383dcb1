/*
 * Holds the signed-in account in its own SharedPreferences file: phone, nickname and access token.
 * A non-empty token means signed in; CommonHeaderInterceptor reads it on every request. init must
 * run once (TackleBookApp.onCreate) before any other call.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object UserPrefs {
    private const val FILE = "user_prefs"
    private const val KEY_PHONE = "phone"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_TOKEN = "access_token"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    /** 登录令牌，未登录时为空串 / Access token, empty when signed out. */
    val accessToken: String
        get() = prefs.getString(KEY_TOKEN, "").orEmpty()

    fun isLoggedIn(): Boolean = accessToken.isNotEmpty()

    fun getUserPhone(): String = prefs.getString(KEY_PHONE, "").orEmpty()

    fun getNickname(): String = prefs.getString(KEY_NICKNAME, "").orEmpty()

    /** 登录成功后保存账号 / Stores the account after a successful sign-in. */
    fun saveLogin(phone: String, token: String, nickname: String = "") {
        prefs.edit()
            .putString(KEY_PHONE, phone)
            .putString(KEY_TOKEN, token)
            .putString(KEY_NICKNAME, nickname)
            .apply()
    }

    /** 手机号脱敏：13812345678 → 138****5678；不足 7 位原样返回。 */
    fun maskPhone(phone: String): String =
        if (phone.length < 7) phone else phone.take(3) + "****" + phone.takeLast(4)

    fun clear() = prefs.edit().clear().apply()
}
