/*
 * One encyclopedia article as read from encyclopedia.json. category is the display name of the
 * category whose id is categoryId; cover is an asset path; content holds the body, where each line
 * starting with "## " opens a section. index is the article's position in the asset.
 */
package com.example.androidemptyproject.encyclopedia

data class Article(
    val id: String,
    val title: String,
    val categoryId: String,
    val category: String,
    val summary: String,
    val tags: List<String>,
    val cover: String,
    val content: String,
    val index: Int,
)
