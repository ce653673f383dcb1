/*
 * Builds a callback that stores a sync receipt and timestamp against one fixed plan id.
 */
package com.example.androidemptyproject.ui.main

import com.example.androidemptyproject.data.JournalRepository

internal fun rigSyncUpdate(
    repository: JournalRepository,
    planId: Long,
): suspend (String, String) -> Unit = { receipt, ts ->
    repository.updateRigSyncState(planId, receipt, ts)
}
