/*
 * Lists the articles of one encyclopedia category, newest index first, in the list or grid form
 * of ArticleAdapter. A tap opens ArticleDetailActivity; every resume refreshes the read and
 * verified marks from the journal repository, so an article read in the detail screen shows its
 * mark on return.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

class WikiArticlesActivity : AppCompatActivity() {

    private lateinit var adapter: ArticleAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = intent.getStringExtra(EXTRA_CATEGORY_NAME).orEmpty()
        toolbar.setNavigationOnClickListener { finish() }
        val content = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_wiki_articles, content, false)
        content.addView(page)

        EncyclopediaRepository.load(this)
        val articles = EncyclopediaRepository.byCategoryReversed(intent.getStringExtra(EXTRA_CATEGORY_ID).orEmpty())
        val gridMode = intent.getBooleanExtra(EXTRA_GRID, false)
        adapter = ArticleAdapter(articles, gridMode) { article ->
            startActivity(ArticleDetailActivity.intent(this, article.id))
        }
        val list = page.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = if (gridMode) GridLayoutManager(this, 2) else LinearLayoutManager(this)
        list.adapter = adapter
        page.findViewById<TextView>(R.id.empty).visibility = if (articles.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        lifecycleScope.launch {
            val repo = journalRepository()
            adapter.updateProgressStates(repo.readArticleIds(), repo.verifiedArticleIds())
        }
    }

    companion object {
        private const val EXTRA_CATEGORY_ID = "category_id"
        private const val EXTRA_CATEGORY_NAME = "category_name"
        private const val EXTRA_GRID = "grid"

        /** gridMode picks ArticleAdapter's two-column grid instead of the plain list. */
        fun intent(context: Context, categoryId: String, categoryName: String, gridMode: Boolean): Intent =
            Intent(context, WikiArticlesActivity::class.java)
                .putExtra(EXTRA_CATEGORY_ID, categoryId)
                .putExtra(EXTRA_CATEGORY_NAME, categoryName)
                .putExtra(EXTRA_GRID, gridMode)
    }
}
