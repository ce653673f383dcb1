/*
 * Checks CatchPhotoStore's import and thumbnail path end to end. A real PNG is written to the
 * cache as if picked, imported through a file Uri and expected to land under filesDir byte for
 * byte. A thumbnail is then decoded from the stored copy, with the aspect ratio kept and null
 * returned for a missing file.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.net.Uri
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CatchPhotoStoreTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun importCopiesPhotoIntoAppStorageAndThumbnailIsScaled() = runBlocking {
        // A 64x36 PNG shipped as an article cover stands in for the picked photo.
        val bytes = context.assets.open("covers/spot_basics.png").use { it.readBytes() }
        // The source sits in cacheDir, so the filesDir prefix check below proves the photo was
        // copied, not referenced in place.
        val picked = File(context.cacheDir, "picked.png").apply { writeBytes(bytes) }

        val path = CatchPhotoStore.importFromUri(context, Uri.fromFile(picked))
        assertNotNull(path)
        val stored = File(path!!)
        assertTrue(stored.path.startsWith(context.filesDir.path))
        assertArrayEquals(bytes, stored.readBytes())

        // The 64×36 source is asked for 32 px, so its height scales to 36 × 32 / 64 = 18.
        val thumb = CatchPhotoStore.decodeThumbnail(stored.path, 32)!!
        assertEquals(32, thumb.width)
        assertEquals(18, thumb.height)
        // A path with no file yields null instead of throwing.
        assertNull(CatchPhotoStore.decodeThumbnail(File(context.filesDir, "none.jpg").path, 32))
    }
}
