/*
 * Formats the time an article was last read, as shown on the article page's read status line.
 */
package com.example.androidemptyproject.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object ReadTimeFormat {
    /** 如 5月1日 08:30 / e.g. 5月1日 08:30. */
    fun formatReadAt(millis: Long): String =
        SimpleDateFormat("M月d日 HH:mm", Locale.CHINA).format(Date(millis))
}
