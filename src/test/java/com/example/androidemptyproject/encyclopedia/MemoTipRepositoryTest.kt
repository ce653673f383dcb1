package com.example.androidemptyproject.encyclopedia

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MemoTipRepositoryTest {
    @Test
    fun resolvesAssetTipOrSynthesizesOneForSeasonTimeWater() {
        assertTrue(MemoTipRepository.load(RuntimeEnvironment.getApplication()))
        assertEquals(listOf("river", "reservoir", "wild"), MemoTipRepository.waters.map { it.id })

        val listed = MemoTipRepository.resolve("autumn", "dusk", "reservoir")
        assertEquals("zhuangbei", listed.categoryId)
        assertTrue(listed.message.startsWith("秋季傍晚水库"))

        // No asset entry for this combination: the tip is built from the three notes.
        val built = MemoTipRepository.resolve("winter", "night", "wild")
        assertEquals("jingyan", built.categoryId)
        assertEquals(3, built.message.split("；").size)
        // Every category a memo tip can point to exists in the encyclopedia.
        EncyclopediaRepository.load(RuntimeEnvironment.getApplication())
        val ids = EncyclopediaRepository.categories.map { it.id }
        assertTrue(ids.containsAll(listOf(listed.categoryId, built.categoryId, "rumen", "jiqiao")))
    }
}
