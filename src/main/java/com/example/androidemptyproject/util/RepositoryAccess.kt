package com.example.androidemptyproject.util

import android.content.Context
import com.example.androidemptyproject.data.JournalRepository
import com.example.androidemptyproject.data.local.AppDatabase

/** 各页面取日志仓库的统一入口：基于进程内唯一的 AppDatabase。 */
fun Context.journalRepository(): JournalRepository = JournalRepository(AppDatabase.getInstance(this))
