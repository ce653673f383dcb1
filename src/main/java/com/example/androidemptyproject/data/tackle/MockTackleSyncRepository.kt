/*
 * Simulates syncing a rig plan without any network. It reports a syncing state, waits the
 * configured delay on the injected dispatcher, then reports a mock-synced state with a generated
 * receipt and returns it. The clock, the random code and the delay are constructor parameters, so
 * tests can fix them.
 */
package com.example.androidemptyproject.data.tackle

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.random.Random

/**
 * 配装图纸同步的本地模拟仓（无真实 HTTP）。
 * 延迟与随机由外部注入，便于单测。
 */
class MockTackleSyncRepository(
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO,
    private val syncDelayMs: Long = 350L,
    private val nowProvider: () -> Long = { System.currentTimeMillis() },
    private val randomCodeProvider: () -> Int = { Random.nextInt(1000, 10000) }
) {
    data class SyncResult(
        val planId: Long,
        val syncState: String,
        val receiptId: String,
        val syncedAtMillis: Long
    )

    fun generateReceiptId(timestampMillis: Long = nowProvider()): String {
        val dateText = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date(timestampMillis))
        /**
         * The code is clamped to 0–9999 and zero-padded to four digits, so a code of 42 yields
         * RIG-<date>-0042.
         */
        val code = randomCodeProvider().coerceIn(0, 9999)
        return "RIG-$dateText-${String.format(Locale.US, "%04d", code)}"
    }

    suspend fun simulateSync(
        planId: Long,
        onStateChanged: suspend (syncState: String, receiptId: String) -> Unit
    ): SyncResult = withContext(ioDispatcher) {
        // Callbacks fire in order: first syncing with an empty receipt, then synced_mock with the
        // receipt.
        onStateChanged(STATE_SYNCING, "")
        if (syncDelayMs > 0) delay(syncDelayMs)
        // A single timestamp feeds both the receipt date and syncedAtMillis.
        val ts = nowProvider()
        val receiptId = generateReceiptId(ts)
        onStateChanged(STATE_SYNCED_MOCK, receiptId)
        SyncResult(
            planId = planId,
            syncState = STATE_SYNCED_MOCK,
            receiptId = receiptId,
            syncedAtMillis = ts
        )
    }

    companion object {
        const val STATE_LOCAL_ONLY = "local_only"
        const val STATE_SYNCING = "syncing"
        const val STATE_SYNCED_MOCK = "synced_mock"
    }
}
