package com.example.androidemptyproject

import com.example.androidemptyproject.data.local.AppDatabase
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowLooper

/** AppDatabase keeps one instance per process; each test starts on its own fresh file. */
fun freshAppDatabase() {
    AppDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
}

/** Room and the mock sync run off the main thread: idle the main looper until the result shows. */
fun idleUntil(cond: () -> Boolean) {
    repeat(60) { ShadowLooper.idleMainLooper(); if (cond()) return; Thread.sleep(50) }
    assertTrue(cond())
}
