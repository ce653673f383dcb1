/*
 * Room access to read_progress, which holds one row per articleId. A row's presence means the
 * article was read, and verifiedInField flags field verification.
 */
package com.example.androidemptyproject.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ReadProgressDao {
    @Query("SELECT * FROM read_progress")
    suspend fun getAll(): List<ReadProgressEntity>

    @Query("SELECT * FROM read_progress WHERE articleId = :id LIMIT 1")
    suspend fun getById(id: String): ReadProgressEntity?

    @Query("SELECT COUNT(*) FROM read_progress")
    suspend fun count(): Int

    /**
     * REPLACE deletes and reinserts on an existing articleId, so marking again refreshes readAt
     * and resets verifiedInField to the entity's value, which is false by default.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun mark(entity: ReadProgressEntity)

    @Query("SELECT articleId FROM read_progress WHERE verifiedInField = 1")
    suspend fun verifiedIds(): List<String>

    /**
     * The Boolean binds as 1/0. This only changes an existing row; for an unread article, nothing
     * happens.
     */
    @Query("UPDATE read_progress SET verifiedInField = :verified WHERE articleId = :id")
    suspend fun setVerified(id: String, verified: Boolean)

    @Query("SELECT EXISTS(SELECT 1 FROM read_progress WHERE articleId = :id)")
    suspend fun hasRead(id: String): Boolean
}
