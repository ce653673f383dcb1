/*
 * Shows one encyclopedia article chosen by id. The user can favorite it, mark it read, toggle a
 * field-verified flag, open the line-match wizard or start a trip log prefilled with the article
 * title. onCreate loads the repository and looks up the article, closing the screen if the id is
 * unknown. It then inflates the article page into the toolbar layout's content container and binds
 * the text, cover and sections. The favorite, read and verified states live in the journal
 * repository and are read or written from lifecycleScope coroutines, with button labels updated
 * after each call; opening the screen records a read by itself.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.FavoriteEntity
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.journal.TripEditorActivity
import com.example.androidemptyproject.util.ArticleSectionBinder
import com.example.androidemptyproject.util.ReadTimeFormat
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class ArticleDetailActivity : AppCompatActivity() {
    private lateinit var tvReadStatus: TextView
    private lateinit var btnRead: MaterialButton
    private lateinit var btnVerifyField: MaterialButton
    /**
     * Filled from the intent extra in onCreate, or empty when the extra is absent; every
     * repository lookup and write below keys on this value.
     */
    private var articleId: String = ""
    /**
     * Cached copy of the stored verified flag; the toggle negates this value instead of re-reading
     * storage, so it holds whatever was last loaded or written.
     */
    private var isVerifiedInField: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        articleId = intent.getStringExtra(EXTRA_ID).orEmpty()
        // Loaded here so the byId lookup on the next line can resolve the id.
        EncyclopediaRepository.load(this)
        // An unknown id finishes the screen and returns before any view is inflated, so the
        // lateinit views stay unassigned and no handler is attached.
        val article = EncyclopediaRepository.byId(articleId) ?: run {
            finish()
            return
        }
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.article_toolbar_title)
        toolbar.setNavigationOnClickListener { finish() }
        val container = findViewById<ViewGroup>(R.id.content)
        val page = layoutInflater.inflate(R.layout.activity_article_detail, container, false)
        container.addView(page)

        bindArticle(page, article)
        // Assigned before the coroutines below are launched, because updateVerifyUi and
        // updateReadUi write to these views.
        tvReadStatus = page.findViewById(R.id.tv_read_status)
        btnRead = page.findViewById(R.id.btn_read)
        btnVerifyField = page.findViewById(R.id.btn_verify_field)
        val btnFav = page.findViewById<MaterialButton>(R.id.btn_fav)

        // Initial state: sets the favorite label from the DAO and loads the verified flag, then
        // refreshes the verify button text.
        lifecycleScope.launch {
            val repo = journalRepository()
            val favorite = repo.favoriteDao().isFavorite(articleId)
            btnFav.text = getString(
                if (favorite) R.string.article_action_fav_done else R.string.article_action_fav,
            )
            // 加载实战验证状态
            isVerifiedInField = repo.isArticleVerified(articleId)
            updateVerifyUi()
        }

        btnVerifyField.setOnClickListener {
            lifecycleScope.launch {
                // The new value is derived from the cache, written to storage first, and only
                // after the write returns are the cache, label and toast updated.
                val verified = !isVerifiedInField
                val repo = journalRepository()
                repo.setArticleVerified(articleId, verified)
                isVerifiedInField = verified
                updateVerifyUi()
                val msg = if (verified) "已打卡：实战验证通过" else "已取消实战验证"
                Toast.makeText(this@ArticleDetailActivity, msg, Toast.LENGTH_SHORT).show()
            }
        }

        page.findViewById<MaterialButton>(R.id.btn_line_match).setOnClickListener {
            startActivity(LineMatchWizardActivity.intent(this))
        }
        // Re-queries the DAO on each tap rather than trusting the label, so it adds the favorite
        // when absent and removes it when present.
        btnFav.setOnClickListener {
            lifecycleScope.launch {
                val repo = journalRepository()
                val exists = repo.favoriteDao().isFavorite(articleId)
                if (!exists) {
                    repo.favoriteDao().add(FavoriteEntity(articleId = articleId))
                    btnFav.text = getString(R.string.article_action_fav_done)
                } else {
                    repo.favoriteDao().remove(articleId)
                    btnFav.text = getString(R.string.article_action_fav)
                }
            }
        }
        btnRead.setOnClickListener {
            lifecycleScope.launch {
                recordRead()
                Toast.makeText(this@ArticleDetailActivity, R.string.article_marked_read, Toast.LENGTH_SHORT).show()
            }
        }
        page.findViewById<MaterialButton>(R.id.btn_log).setOnClickListener {
            startActivity(
                TripEditorActivity.intent(
                    this,
                    presetSpecies = article.title,
                ),
            )
        }

        // Every opening records a read automatically; the Read button calls the same recordRead
        // again and adds a toast.
        lifecycleScope.launch { recordRead() }
    }

    private fun updateVerifyUi() {
        btnVerifyField.text = getString(
            if (isVerifiedInField) R.string.article_verified_done else R.string.article_verify_action
        )
    }

    private fun bindArticle(page: View, article: Article) {
        page.findViewById<TextView>(R.id.title).text = article.title
        page.findViewById<TextView>(R.id.article_category).text = article.category
        val minLabel = getString(R.string.read_minutes, EncyclopediaRepository.readingMinutes(article))
        // Uses at most the first two tags, e.g. ["a","b","c"] gives "a · b"; with no tags the
        // result is blank and the category is shown in its place.
        val tags = article.tags.take(2).joinToString(" · ")
        page.findViewById<TextView>(R.id.article_read_meta).text = getString(
            R.string.article_meta_format,
            minLabel,
            tags.ifBlank { article.category },
        )
        page.findViewById<TextView>(R.id.summary).text = article.summary
        val coverCard = page.findViewById<View>(R.id.cover_card)
        val bitmap = EncyclopediaRepository.coverBitmap(this, article.cover)
        // Without a cover bitmap the whole card is hidden rather than leaving an empty image
        // frame.
        if (bitmap != null) {
            page.findViewById<ImageView>(R.id.cover).setImageBitmap(bitmap)
        } else {
            coverCard.visibility = View.GONE
        }
        val sections = page.findViewById<LinearLayout>(R.id.article_sections)
        val inflater = LayoutInflater.from(this)
        ArticleSectionBinder.bind(
            container = sections,
            inflater = inflater,
            content = article.content,
            legacyBody = page.findViewById(R.id.article_body),
            highlightKeyTitles = true,
        )
    }

    /**
     * Marks the article read, then reads the stored row back so the shown time is the saved
     * readAt; if no row comes back it falls back to the current time.
     */
    private suspend fun recordRead() {
        val repo = journalRepository()
        repo.markArticleRead(articleId)
        val saved = repo.readProgressDao().getById(articleId)
        updateReadUi(saved?.readAt ?: System.currentTimeMillis())
    }

    private fun updateReadUi(readAtMillis: Long) {
        tvReadStatus.visibility = View.VISIBLE
        tvReadStatus.text = getString(R.string.article_read_status, ReadTimeFormat.formatReadAt(readAtMillis))
        btnRead.text = getString(R.string.article_marked_read)
        // Only dims the button as a cue; it stays clickable and a later tap records the read
        // again.
        btnRead.alpha = 0.85f
    }

    companion object {
        private const val EXTRA_ID = "id"

        /**
         * Puts the id under EXTRA_ID, the same key onCreate reads back.
         */
        fun intent(context: Context, articleId: String): Intent =
            Intent(context, ArticleDetailActivity::class.java).putExtra(EXTRA_ID, articleId)
    }
}
