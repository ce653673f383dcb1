/*
 * Formats trip dates and the trip status for the log, trip and spot screens. Dates use the China
 * locale so the weekday follows the Chinese pattern whatever the device language is.
 */
package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object TripUiFormat {
    /** 列表日期，如 2024-05-01 / List date, e.g. 2024-05-01. */
    fun formatDate(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(Date(millis))

    /** 编辑页日期，默认今天，如 5月1日 星期三 / Editor date, today by default. */
    fun formatEditorDate(millis: Long = System.currentTimeMillis()): String =
        SimpleDateFormat("M月d日 EEEE", Locale.CHINA).format(Date(millis))

    /** "draft" 为草稿，其余均视为已结束 / "draft" is a draft, anything else counts as ended. */
    fun statusLabel(context: Context, status: String): String =
        context.getString(if (status == "draft") R.string.trip_status_draft else R.string.trip_status_ended)
}
