/*
 * Schema upgrades that Room chains in order to bring an existing file up to version 6, so a
 * version-3 file runs 3→4, then 4→5, then 5→6. Each step issues raw SQL, and the resulting tables
 * must match what Room derives from the entity classes, or Room's schema check fails on open.
 */
package com.example.androidemptyproject.data.local

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

object DbMigrations {
    // 3 → 4：trips / spots 新增列 + bait_recipes 表
    val MIGRATION_3_4 = object : Migration(3, 4) {
        // SQLite's ALTER TABLE adds one column per statement, hence one call per column. Each NOT
        // NULL column needs a DEFAULT so existing rows get a value; for example, an old trip row
        // reads wind as ''. recipeId is nullable with no default, so old trips hold null there.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE trips ADD COLUMN wind TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE trips ADD COLUMN waterState TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE trips ADD COLUMN floatSignal TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE trips ADD COLUMN recipeId INTEGER")
            db.execSQL("ALTER TABLE trips ADD COLUMN reviewNote TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN shore TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN feeType TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN targetSpecies TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN accessNote TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE spots ADD COLUMN impression TEXT NOT NULL DEFAULT ''")
            // IF NOT EXISTS keeps this from failing when the table is already present. Names,
            // types and defaults must match the entity mapped to bait_recipes, and createdAt has
            // no default, so every insert must supply it.
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS bait_recipes (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    name TEXT NOT NULL,
                    targetFish TEXT NOT NULL,
                    mainBait TEXT NOT NULL,
                    subBait TEXT NOT NULL DEFAULT '',
                    tempZone TEXT NOT NULL DEFAULT '',
                    prepSteps TEXT NOT NULL DEFAULT '',
                    lastWorked INTEGER NOT NULL DEFAULT 0,
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
        }
    }

    // 4 → 5：trips / read_progress 新增列 + tackle_rig_plans 表
    val MIGRATION_4_5 = object : Migration(4, 5) {
        // rigPlanId is left nullable, like recipeId. verifiedInField is stored as INTEGER 0/1,
        // which Room maps to the Boolean in ReadProgressEntity and which verifiedIds compares
        // against 1.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE trips ADD COLUMN rigPlanId INTEGER")
            db.execSQL("ALTER TABLE trips ADD COLUMN rigOutcome TEXT NOT NULL DEFAULT ''")
            db.execSQL("ALTER TABLE read_progress ADD COLUMN verifiedInField INTEGER NOT NULL DEFAULT 0")
            db.execSQL(
                """
                CREATE TABLE IF NOT EXISTS tackle_rig_plans (
                    id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                    title TEXT NOT NULL,
                    targetSpecies TEXT NOT NULL,
                    targetWeightKg REAL NOT NULL,
                    obstacleLevel TEXT NOT NULL,
                    rodAction TEXT NOT NULL,
                    seasonActivity TEXT NOT NULL,
                    mainLineNo REAL NOT NULL,
                    subLineNo REAL NOT NULL,
                    hookSpec TEXT NOT NULL,
                    floatLeadRangeG TEXT NOT NULL,
                    safetyMarginPct INTEGER NOT NULL,
                    cutProtectionRatio REAL NOT NULL,
                    warningLevel TEXT NOT NULL DEFAULT 'safe',
                    warningNote TEXT NOT NULL DEFAULT '',
                    useCount INTEGER NOT NULL DEFAULT 0,
                    breakCount INTEGER NOT NULL DEFAULT 0,
                    syncState TEXT NOT NULL DEFAULT 'local_only',
                    syncReceiptId TEXT NOT NULL DEFAULT '',
                    createdAt INTEGER NOT NULL
                )
                """.trimIndent()
            )
        }
    }

    // 5 → 6：装备与钓组方案的损耗字段
    val MIGRATION_5_6 = object : Migration(5, 6) {
        // This step depends on 4→5 having run first, because it alters tackle_rig_plans, which
        // that step creates. Existing gear rows get lastServicedAt 0, while newly constructed
        // entities default to the current time.
        override fun migrate(db: SupportSQLiteDatabase) {
            db.execSQL("ALTER TABLE gear_items ADD COLUMN unitPrice REAL NOT NULL DEFAULT 0.0")
            db.execSQL("ALTER TABLE gear_items ADD COLUMN usageCount INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE gear_items ADD COLUMN wearPct INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE gear_items ADD COLUMN lastServicedAt INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE tackle_rig_plans ADD COLUMN wearPct INTEGER NOT NULL DEFAULT 0")
            db.execSQL("ALTER TABLE tackle_rig_plans ADD COLUMN totalCaughtKg REAL NOT NULL DEFAULT 0.0")
        }
    }
}
