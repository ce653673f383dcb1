/*
 * Stores catch photos picked by the user in the app's private files, under catch_photos/, and
 * decodes them back as thumbnails. Trips keep only the returned path, so a photo stays readable
 * after the picker's grant on the original Uri has gone.
 */
package com.example.androidemptyproject.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

object CatchPhotoStore {
    private const val DIR = "catch_photos"

    /**
     * 把选中的照片复制进应用目录，返回新文件路径；读不到内容时返回 null 并删掉半成品。
     * Copies the picked photo into app storage and returns its path, or null if it can't be read.
     */
    suspend fun importFromUri(context: Context, uri: Uri): String? = withContext(Dispatchers.IO) {
        val dir = File(context.filesDir, DIR).apply { mkdirs() }
        val target = File(dir, "catch_${System.currentTimeMillis()}.jpg")
        try {
            val input = context.contentResolver.openInputStream(uri) ?: return@withContext null
            input.use { src -> target.outputStream().use { src.copyTo(it) } }
            target.absolutePath
        } catch (_: Exception) {
            target.delete()
            null
        }
    }

    /**
     * 按长边不超过 maxPx 解码缩略图；文件缺失或无法解码时返回 null。
     * Decodes the file scaled so its longer side is at most maxPx; null if missing or undecodable.
     */
    fun decodeThumbnail(path: String, maxPx: Int): Bitmap? {
        if (path.isBlank() || !File(path).isFile) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        // The power-of-two sample size gets close to maxPx cheaply; the exact scale follows.
        var sample = 1
        while (maxOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= maxPx) sample *= 2
        val bitmap = BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return null
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= maxPx) return bitmap
        val scale = maxPx.toFloat() / longer
        return Bitmap.createScaledBitmap(
            bitmap,
            (bitmap.width * scale).toInt().coerceAtLeast(1),
            (bitmap.height * scale).toInt().coerceAtLeast(1),
            true,
        )
    }
}
