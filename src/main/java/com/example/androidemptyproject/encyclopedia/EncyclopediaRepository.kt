/*
 * Loads the encyclopedia's categories and articles from the bundled encyclopedia.json asset into a
 * process-wide singleton and answers the wiki's lookups: by id, by category, by search text and
 * the article of the day. `load` should run before any lookup; until a load succeeds both lists
 * are empty. The "Reversed" lookups list the newest entries (highest index) first.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.json.JSONArray
import org.json.JSONObject
import java.time.LocalDate

object EncyclopediaRepository {
    var categories: List<Category> = emptyList()
        private set
    var articles: List<Article> = emptyList()
        private set

    /** 阅读速度按每分钟 300 字估算 / Reading speed assumed at 300 characters a minute. */
    private const val CHARS_PER_MINUTE = 300

    /**
     * Any `Throwable`, such as a missing asset, malformed JSON or an absent key, makes this return
     * false and leaves the lists as they were.
     */
    fun load(context: Context): Boolean {
        return try {
            val json = JSONObject(
                context.assets.open("encyclopedia.json")
                    .bufferedReader().use { it.readText() }
            )
            val cats = json.getJSONArray("categories").objects()
                .map { Category(it.getString("id"), it.getString("name")) }
            val names = cats.associate { it.id to it.name }
            val list = json.getJSONArray("articles").objects().mapIndexed { i, it ->
                val categoryId = it.getString("category_id")
                Article(
                    id = it.getString("id"),
                    title = it.getString("title"),
                    categoryId = categoryId,
                    category = names[categoryId].orEmpty(),
                    summary = it.getString("summary"),
                    tags = it.optJSONArray("tags")?.let { t -> (0 until t.length()).map(t::getString) }.orEmpty(),
                    cover = it.optString("cover"),
                    content = it.getString("content"),
                    index = i,
                )
            }
            categories = cats
            articles = list
            true
        } catch (_: Throwable) {
            false
        }
    }

    private fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

    fun categoriesReversed(): List<Category> = categories.reversed()

    fun byId(id: String): Article? = articles.firstOrNull { it.id == id }

    fun byCategoryReversed(categoryId: String): List<Article> =
        articles.filter { it.categoryId == categoryId }.sortedByDescending { it.index }

    /** 标题、摘要、标签、正文任一包含关键词即命中（不区分大小写）。 */
    fun searchReversed(query: String): List<Article> {
        val q = query.trim()
        return articles.filter { a ->
            a.title.contains(q, true) || a.summary.contains(q, true) ||
                a.tags.any { it.contains(q, true) } || a.content.contains(q, true)
        }.sortedByDescending { it.index }
    }

    /**
     * 按日期轮换的每日一文，同一天总是同一篇；文章为空时抛出异常。
     * The same article all day, rotating by date; throws when no article is loaded.
     */
    fun articleForToday(): Article {
        check(articles.isNotEmpty()) { "encyclopedia not loaded" }
        return articles[Math.floorMod(LocalDate.now().toEpochDay(), articles.size.toLong()).toInt()]
    }

    /** 摘要加正文的字数折算分钟，至少 1 分钟 / Minutes for summary plus body, at least 1. */
    fun readingMinutes(article: Article): Int =
        ((article.summary.length + article.content.length + CHARS_PER_MINUTE - 1) / CHARS_PER_MINUTE)
            .coerceAtLeast(1)

    /** 从 assets 解码封面，路径为空或解码失败时返回 null。 */
    fun coverBitmap(context: Context, cover: String): Bitmap? {
        if (cover.isBlank()) return null
        return runCatching {
            context.assets.open(cover).use { BitmapFactory.decodeStream(it) }
        }.getOrNull()
    }
}
