/*
 * Keeps the journal's small user settings in one SharedPreferences file: the profile nickname and
 * bio, the last season/time/water picked in the home memo, and the last gear index score. init
 * must run once (TackleBookApp.onCreate) before any getter or setter is used.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.content.SharedPreferences

object JournalPrefs {
    private const val FILE = "journal_prefs"
    private const val KEY_NICKNAME = "nickname"
    private const val KEY_BIO = "bio"
    private const val KEY_MEMO_SEASON = "memo_season"
    private const val KEY_MEMO_TIME = "memo_time"
    private const val KEY_MEMO_WATER = "memo_water"
    private const val KEY_GEAR_INDEX_SCORE = "last_gear_index_score"

    private lateinit var prefs: SharedPreferences

    fun init(context: Context) {
        prefs = context.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    /** 昵称，未设置时为默认称呼 / Nickname, with a default until the user sets one. */
    fun getNickname(): String = prefs.getString(KEY_NICKNAME, null) ?: "钓友"

    fun setNickname(value: String) = prefs.edit().putString(KEY_NICKNAME, value).apply()

    fun getBio(): String = prefs.getString(KEY_BIO, "").orEmpty()

    fun setBio(value: String) = prefs.edit().putString(KEY_BIO, value).apply()

    // 备忘三维度的默认值与 fishing_memo_rules.json 中的 id 对应。
    fun getMemoSeason(): String = prefs.getString(KEY_MEMO_SEASON, "spring") ?: "spring"

    fun setMemoSeason(value: String) = prefs.edit().putString(KEY_MEMO_SEASON, value).apply()

    fun getMemoTime(): String = prefs.getString(KEY_MEMO_TIME, "dawn") ?: "dawn"

    fun setMemoTime(value: String) = prefs.edit().putString(KEY_MEMO_TIME, value).apply()

    fun getMemoWater(): String = prefs.getString(KEY_MEMO_WATER, "river") ?: "river"

    fun setMemoWater(value: String) = prefs.edit().putString(KEY_MEMO_WATER, value).apply()

    /** 0 表示还没有算过装备指数 / 0 means no gear index has been computed yet. */
    fun getLastGearIndexScore(): Int = prefs.getInt(KEY_GEAR_INDEX_SCORE, 0)

    fun setLastGearIndexScore(value: Int) = prefs.edit().putInt(KEY_GEAR_INDEX_SCORE, value).apply()
}
