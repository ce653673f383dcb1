/*
 * Gives JournalRepository a save for rig plans that updates when the plan's id is nonzero and
 * otherwise inserts, returning the id either way.
 */
package com.example.androidemptyproject.data

import com.example.androidemptyproject.data.local.TackleRigPlanEntity

/** 保存钓组方案：已有 id 则更新并返回原 id，否则插入并返回新 id。 */
internal suspend fun JournalRepository.saveRigPlanEntity(plan: TackleRigPlanEntity): Long {
    return if (plan.id != 0L) {
        db.tackleRigPlanDao().update(plan)
        plan.id
    } else {
        db.tackleRigPlanDao().insert(plan)
    }
}
