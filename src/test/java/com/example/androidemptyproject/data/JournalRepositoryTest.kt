/*
 * Exercises JournalRepository against the Room database it builds from the process-wide
 * AppDatabase. Trips with their catches, spots, bait recipes, expenses, favourites, read progress
 * and rig plans are written and read back through the repository, and BadgeCalculator is fed
 * synthetic lists to check each badge's threshold. Each test first resets the AppDatabase
 * singleton, so a test does not pick up the instance an earlier test left behind.
 */
package com.example.androidemptyproject.data

import androidx.room.Room
import com.example.androidemptyproject.data.local.AppDatabase
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.data.local.CatchEntity
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.data.local.ReadProgressEntity
import com.example.androidemptyproject.data.local.SpotEntity
import com.example.androidemptyproject.data.local.TackleRigPlanEntity
import com.example.androidemptyproject.data.local.TripEntity
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.freshAppDatabase
import com.example.androidemptyproject.util.journalRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class JournalRepositoryTest {

    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so context.journalRepository() builds on a new AppDatabase instance
     * rather than the one a previous test left in the static field.
     */
    @Before
    fun freshDatabase() = freshAppDatabase()

    @Test
    fun tripWithCatchesSurvivesReopenAndDeletesWithCatches() = runBlocking {
        val repo = context.journalRepository()
        val trip = TripEntity(dateMillis = 1_700_000_000_000, spotNameSnapshot = "北湖", status = "ended")
        // Both catches carry tripId 0, yet the assertion below finds them under the returned id,
        // so saveTrip links them to the trip it inserts.
        val id = repo.saveTrip(trip, listOf(
            CatchEntity(tripId = 0, species = "鲫鱼", count = 3, totalWeightKg = 0.9),
            CatchEntity(tripId = 0, species = "鲤鱼", count = 1, totalWeightKg = 2.1),
        ))
        assertEquals(2, repo.getTripWithCatches(id)!!.catches.size)
        val summary = repo.summary()
        // Totals count fish, not catch rows: two rows with counts 3 and 1 give totalFish 4 for the
        // single trip.
        assertEquals(1 to 4, summary.tripCount to summary.totalFish)

        // A second, separate Room instance on the same file name reads the trip back, showing it
        // reached the database file and was not held only in the first instance; it is closed
        // before the shared repository is used again.
        val reopened = Room.databaseBuilder(context, AppDatabase::class.java, "fishing_journal.db").build()
        val again = JournalRepository(reopened).getTripWithCatches(id)!!
        assertEquals("北湖", again.trip.spotNameSnapshot)
        assertEquals(setOf("鲫鱼", "鲤鱼"), again.catches.map { it.species }.toSet())
        reopened.close()

        // Deleting the trip must also remove its catches: allCatches() being empty shows that no
        // catch rows remain.
        repo.deleteTrip(id)
        assertNull(repo.getTripWithCatches(id))
        assertTrue(repo.allCatches().isEmpty())
    }

    @Test
    fun otherRecordsRoundTrip() = runBlocking {
        val repo = context.journalRepository()
        val spotId = repo.saveSpot(SpotEntity(name = "西河湾", rating = 4f))
        // The copied entity keeps its id, so saving it replaces the row: getSpots() returns one
        // spot with the new note, not two.
        repo.saveSpot(repo.getSpot(spotId)!!.copy(note = "缓坡"))
        assertEquals(listOf("缓坡"), repo.getSpots().map { it.note })

        val recipeId = repo.saveBaitRecipe(BaitRecipeEntity(name = "腥香", targetFish = "鲫", mainBait = "蚯蚓", createdAt = 1))
        assertEquals("腥香", repo.getBaitRecipe(recipeId)!!.name)
        repo.deleteBaitRecipe(recipeId)
        assertEquals(0, repo.baitRecipeCount())

        // expensesByCategory reports the empty category under "其他", while expensesForTrip sums
        // both rows for trip 5: 20.0 + 12.5 = 32.5.
        repo.saveTripExpense(TripExpenseEntity(tripId = 5, category = "", amount = 20.0))
        repo.saveTripExpense(TripExpenseEntity(tripId = 5, category = "饵料", amount = 12.5))
        assertEquals(32.5, repo.expensesForTrip(5), 0.001)
        assertEquals(mapOf("其他" to 20.0, "饵料" to 12.5), repo.expensesByCategory())

        // "a1" is only favourited and "a2" is only verified and then read, so readArticleIds must
        // hold "a2" alone; a favourite does not count as a read.
        repo.favoriteDao().add(FavoriteEntity("a1"))
        assertTrue(repo.favoriteDao().isFavorite("a1"))
        repo.setArticleVerified("a2", true)
        repo.markArticleRead("a2")
        assertEquals(setOf("a2"), repo.readArticleIds())
        assertTrue(repo.isArticleVerified("a2"))

        val planId = repo.saveRigPlan(TackleRigPlanEntity(title = "鲫鱼 0.8#", targetSpecies = "鲫", targetWeightKg = 0.5,
            obstacleLevel = "open", rodAction = "28", seasonActivity = "spring", mainLineNo = 1.0, subLineNo = 0.6,
            hookSpec = "袖钩 3号", floatLeadRangeG = "1.2~1.6g", safetyMarginPct = 40, cutProtectionRatio = 0.6))
        // single() also checks that updating the sync state did not add a second plan.
        repo.updateRigSyncState(planId, "synced", "r-1")
        assertEquals("synced", repo.getRigPlans().single().syncState)
    }

    @Test
    fun badgesUnlockAtTheirCounts() {
        // Builds trips, catches and reads of the given sizes. Species names differ by index, so
        // each catch is a distinct species, and when released is true only the first catch is
        // marked released.
        fun unlocked(trips: Int, species: Int, spots: Int, released: Boolean, reads: Int) = BadgeCalculator.compute(
            List(trips) { TripEntity(dateMillis = 0, status = "ended") },
            List(species) { CatchEntity(tripId = 1, species = "鱼$it", released = released && it == 0) },
            spots, List(reads) { ReadProgressEntity(articleId = "a$it") },
        ).filter { it.unlocked }.map { it.id }.toSet()
        // With no trips nothing unlocks, even with four species, four spots and four reads.
        assertEquals(emptySet<String>(), unlocked(0, 4, 4, false, 4))
        // Nine trips unlock only first_trip; the last case shows that ten are enough for regular.
        assertEquals(setOf("first_trip"), unlocked(9, 0, 0, false, 0))
        // The reader badge must be reachable by reading the bundled articles.
        EncyclopediaRepository.load(context)
        // Adds up every category's article list to get the number of bundled articles, which is
        // then used as the read count for the reader badge.
        val articles = EncyclopediaRepository.categoriesReversed().sumOf { EncyclopediaRepository.byCategoryReversed(it.id).size }
        assertEquals(setOf("first_trip", "regular", "explorer", "variety", "release", "reader"), unlocked(10, 5, 5, true, articles))
    }
}
