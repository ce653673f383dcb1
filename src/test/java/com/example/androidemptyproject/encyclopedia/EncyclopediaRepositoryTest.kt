/*
 * Loads the bundled encyclopedia and quiz assets, then checks category filtering, search, and the
 * day-based article and quiz picks against the shipped content. These assertions therefore change
 * whenever the assets do.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncyclopediaRepositoryTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Before
    fun load() {
        // load returns false on failure; asserting true keeps the tests from running on empty
        // data.
        assertTrue(EncyclopediaRepository.load(context))
        assertTrue(QuizRepository.load(context))
    }

    @Test
    fun filtersByCategoryNewestFirstAndResolvesCategoryName() {
        val rig = EncyclopediaRepository.byCategoryReversed("zhuangbei")
        // Newest first, so "rod_action" comes before "line_pairing". Each article's category field
        // holds the category's display name, not its id.
        assertEquals(listOf("rod_action", "line_pairing"), rig.map { it.id })
        assertEquals("装备线组", rig.first().category)
        assertEquals(EncyclopediaRepository.categories.reversed(), EncyclopediaRepository.categoriesReversed())
    }

    @Test
    fun searchMatchesTagsAndBodyNewestFirst() {
        // "子线" is a tag of line_pairing and appears only in snag_safety's body.
        val hits = EncyclopediaRepository.searchReversed("子线").map { it.id }
        assertEquals(listOf("snag_safety", "line_pairing"), hits)
        assertTrue(EncyclopediaRepository.searchReversed("不存在的词").isEmpty())
    }

    @Test
    fun todaysArticleAndQuizAreStableAndOpenWithCover() {
        val today = EncyclopediaRepository.articleForToday()
        // Two calls in the same run must pick the same article, and byId must return an equal
        // object.
        assertEquals(today, EncyclopediaRepository.articleForToday())
        assertEquals(today, EncyclopediaRepository.byId(today.id))
        assertNotNull(EncyclopediaRepository.coverBitmap(context, today.cover))
        // Even a short article gets a reading time of at least one minute, never zero.
        assertTrue(EncyclopediaRepository.readingMinutes(today) >= 1)
        val quiz = QuizRepository.questionForToday()
        assertEquals(quiz, QuizRepository.questionForToday())
        assertTrue(quiz.answerIndex in quiz.options.indices)
    }
}
