/*
 * Lists the user's favourite articles ("fav") or read articles ("read") from the encyclopedia.
 * The ids come from the journal repository on each resume, so an article favourited or read in
 * ArticleDetailActivity shows up on return. Read articles are listed newest first. With nothing
 * to show, an empty state offers a way into the wiki instead of the list.
 */
package com.example.androidemptyproject.ui.mine

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.ui.wiki.WikiHubActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class ArticleListActivity : AppCompatActivity() {

    private lateinit var list: RecyclerView
    private lateinit var emptyPanel: View
    private val adapter = ArticleAdapter(emptyList()) { article ->
        startActivity(ArticleDetailActivity.intent(this, article.id))
    }
    /** "fav" or "read"; anything else is treated as "read". */
    private var mode: String = MODE_READ

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_article_list)
        mode = intent.getStringExtra(EXTRA_MODE) ?: MODE_READ
        val isFav = mode == MODE_FAV
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(if (isFav) R.string.mine_tile_fav else R.string.mine_tile_read)
            setNavigationOnClickListener { finish() }
        }
        list = findViewById(R.id.list)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        emptyPanel = findViewById(R.id.empty_panel)
        // Positional arguments: panel, illustration, title, message, chips, primary text,
        // secondary text, compact, primary action.
        TabVisuals.setupEmptyState(
            emptyPanel,
            if (isFav) R.drawable.img_empty_fav else R.drawable.img_empty_read,
            getString(if (isFav) R.string.empty_fav_title else R.string.empty_read_title),
            getString(if (isFav) R.string.empty_fav_message else R.string.empty_read_message),
            emptyList(),
            getString(if (isFav) R.string.empty_fav_primary else R.string.empty_read_primary),
            null,
            false,
            { startActivity(WikiHubActivity.intent(this)) },
        )
        EncyclopediaRepository.load(this)
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            val articles = if (mode == MODE_FAV) {
                // The favourite table is only asked per article, so every known article is checked.
                EncyclopediaRepository.articles.filter { repo.favoriteDao().isFavorite(it.id) }
            } else {
                repo.readProgressDao().getAll().sortedByDescending { it.readAt }
                    .mapNotNull { EncyclopediaRepository.byId(it.articleId) }
            }
            adapter.submit(articles)
            adapter.updateProgressStates(repo.readArticleIds(), repo.verifiedArticleIds())
            list.visibility = if (articles.isEmpty()) View.GONE else View.VISIBLE
            emptyPanel.visibility = if (articles.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    companion object {
        private const val EXTRA_MODE = "mode"
        private const val MODE_FAV = "fav"
        private const val MODE_READ = "read"

        fun intent(context: Context, mode: String): Intent =
            Intent(context, ArticleListActivity::class.java).putExtra(EXTRA_MODE, mode)
    }
}
