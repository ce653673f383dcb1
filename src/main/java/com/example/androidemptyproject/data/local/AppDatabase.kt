/*
 * Room database holding the app's ten entity tables at schema version 6. Callers get one
 * process-wide instance through getInstance and reach each table through its DAO accessor. The
 * instance is built lazily, once, from the application context, on the file fishing_journal.db.
 */
package com.example.androidemptyproject.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [TripEntity::class, SpotEntity::class, ReadProgressEntity::class, FavoriteEntity::class, BaitRecipeEntity::class, CatchEntity::class, GearItemEntity::class, TripExpenseEntity::class, DailyQuizEntity::class, TackleRigPlanEntity::class],
    version = 6,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {
    abstract fun tripDao(): TripDao
    abstract fun spotDao(): SpotDao
    abstract fun readProgressDao(): ReadProgressDao
    abstract fun favoriteDao(): FavoriteDao
    abstract fun baitRecipeDao(): BaitRecipeDao
    abstract fun catchDao(): CatchDao
    abstract fun gearItemDao(): GearItemDao
    abstract fun tripExpenseDao(): TripExpenseDao
    abstract fun dailyQuizDao(): DailyQuizDao
    abstract fun tackleRigPlanDao(): TackleRigPlanDao

    companion object {
        @Volatile private var instance: AppDatabase? = null

        fun getInstance(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                instance ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "fishing_journal.db"
                ).addMigrations(DbMigrations.MIGRATION_3_4, DbMigrations.MIGRATION_4_5, DbMigrations.MIGRATION_5_6)
                .fallbackToDestructiveMigration() // 破坏性兜底：迁移链断裂时不再 crash，退回空库
                .build()
                .also { instance = it }
            }
    }
}
