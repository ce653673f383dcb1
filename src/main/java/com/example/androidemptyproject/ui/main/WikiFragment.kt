/*
 * Shows an encyclopedia of articles as a hero carousel above a two-column grid, which can be
 * narrowed by a category tab, a condition chip or a search query. Every change of selection goes
 * through showArticlesForSelection. It reads the shared fields selectedCategoryId,
 * selectedCondition and verifiedIds, plus the search field's visibility and text, and submits the
 * result to articleAdapter. onViewCreated loads EncyclopediaRepository and creates the adapter
 * before any tab, chip or search callback can run. onResume fetches read and verified ids from the
 * journal repository in a coroutine, then refreshes the progress markers and, under the verified
 * condition, the list.
 */
package com.example.androidemptyproject.ui.main

import android.graphics.BitmapFactory
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article
import com.example.androidemptyproject.encyclopedia.Category
import com.example.androidemptyproject.encyclopedia.EncyclopediaRepository
import com.example.androidemptyproject.ui.adapters.ArticleAdapter
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.wiki.ArticleDetailActivity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup

import kotlinx.coroutines.launch

class WikiFragment : Fragment() {

    /**
     * Assigned in onViewCreated, and read by showArticlesForSelection and onResume, which both run
     * only after the view exists.
     */
    private lateinit var articleAdapter: ArticleAdapter
    private var heroAdapter: WikiHeroAdapter? = null
    private var categories: List<Category> = emptyList()
    private var selectedCategoryId: String = CAT_ALL
    private var selectedCondition: String = COND_ALL
    /**
     * Stays empty until the onResume coroutine fills it, so until then the verified condition
     * filters every article out.
     */
    private var verifiedIds: Set<String> = emptySet()
    /**
     * Kept so updateChipSelection can restyle every tab; each view's tag holds its category id.
     */
    private val categoryChipViews = mutableListOf<TextView>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_wiki, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_wiki)
        val list = view.findViewById<RecyclerView>(R.id.list)
        val searchInput = view.findViewById<EditText>(R.id.search)
        val empty = view.findViewById<TextView>(R.id.wiki_empty)
        val categoryChips = view.findViewById<LinearLayout>(R.id.category_chips)
        val conditionChipGroup = view.findViewById<ChipGroup>(R.id.condition_chips)

        EncyclopediaRepository.load(requireContext())
        // The category resets to CAT_ALL each time the view is created, but selectedCondition is
        // not reset, so setupConditionChips re-checks whichever condition was last chosen.
        categories = EncyclopediaRepository.categoriesReversed()
        selectedCategoryId = CAT_ALL

        setupHeroCarousel(view)

        articleAdapter = ArticleAdapter(emptyList(), true) { article ->
            startActivity(ArticleDetailActivity.intent(requireContext(), article.id))
        }
        list.layoutManager = GridLayoutManager(requireContext(), 2)
        list.adapter = articleAdapter
        // Only a true ARG_STANDALONE adds bottom padding of 16dp converted to pixels; at density
        // 2.75 that is (16 * 2.75).toInt() = 44 px.
        arguments?.getBoolean(ARG_STANDALONE, false)?.takeIf { it }?.let {
            val pad = (16 * resources.displayMetrics.density).toInt()
            list.setPadding(list.paddingLeft, list.paddingTop, list.paddingRight, pad)
        }

        // The tabs and chips are built before the first fill, so the first list already reflects
        // the current selection.
        inflateCategoryTabs(categoryChips)
        setupConditionChips(conditionChipGroup, searchInput, empty)
        showArticlesForSelection(searchInput, empty)

        // Toggling search swaps the search field with the category strip; closing it clears the query.
        view.findViewById<ImageButton>(R.id.btn_search_toggle).setOnClickListener {
            // The current visibility decides the direction, so each tap flips between search mode
            // and tab mode.
            val opening = searchInput.visibility != View.VISIBLE
            searchInput.visibility = if (opening) View.VISIBLE else View.GONE
            view.findViewById<View>(R.id.category_scroll).visibility = if (opening) View.GONE else View.VISIBLE
            if (opening) {
                searchInput.requestFocus()
            } else {
                // The watcher ignores this change because the field is already GONE, so the
                // explicit refresh below restores the unfiltered list.
                searchInput.setText("")
                showArticlesForSelection(searchInput, empty)
            }
        }

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Without this guard, text changes made while the field is hidden would refilter
                // the list.
                if (searchInput.visibility == View.VISIBLE) {
                    showArticlesForSelection(searchInput, empty)
                }
            }
        })
    }

    private fun setupHeroCarousel(root: View) {
        val pager = root.findViewById<ViewPager2>(R.id.wiki_hero_pager)
        val dots = root.findViewById<LinearLayout>(R.id.wiki_pager_dots)
        val articles = EncyclopediaRepository.articles
        // Any exception from articleForToday becomes a null featured article, and the carousel
        // then shows only the plain article slides.
        val featured = runCatching { EncyclopediaRepository.articleForToday() }.getOrNull()
        // Today's article first, then up to two more distinct ones.
        val topArticles = buildList {
            featured?.let { add(it) }
            // The featured id is excluded so it is not repeated; for example, featured X with
            // articles [A, X, B, C] gives [X, A, B].
            addAll(articles.filter { it.id != featured?.id }.take(2))
        }
        // The first slide is always the promo banner, and it opens the first top article, or
        // nothing when topArticles is empty.
        val slides = buildList(topArticles.size + 1) {
            add(
                HeroSlide(
                    tag = getString(R.string.wiki_featured_label),
                    title = getString(R.string.banner_wiki_title),
                    subtitle = "收录 ${articles.size} 篇垂钓技法 · 图文并茂按工况检索",
                    drawableRes = R.drawable.img_tab_promo_wiki,
                    assetCover = null,
                    article = topArticles.firstOrNull()
                )
            )
            // Each top article gets its own slide, whose cover is read from an asset path rather
            // than a drawable.
            topArticles.forEach { article ->
                add(
                    HeroSlide(
                        tag = "精选 · ${article.category}",
                        title = article.title,
                        subtitle = article.summary,
                        drawableRes = null,
                        assetCover = article.cover,
                        article = article
                    )
                )
            }
        }
        // All dots are rebuilt on every call: the selected one is 18dp wide and the others 6dp,
        // all 6dp tall with a 6dp end margin.
        fun renderDots(layout: LinearLayout, items: List<HeroSlide>, selected: Int) {
            layout.removeAllViews()
            val d = resources.displayMetrics.density
            for (i in items.indices) {
                val isActive = i == selected
                layout.addView(
                    View(requireContext()).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            if (isActive) (18 * d).toInt() else (6 * d).toInt(),
                            (6 * d).toInt()
                        ).apply { marginEnd = (6 * d).toInt() }
                        setBackgroundResource(
                            if (isActive) R.drawable.bg_cockpit_gold_pill else R.drawable.bg_read_badge
                        )
                    }
                )
            }
        }
        // A slide with a null article ignores taps.
        heroAdapter = WikiHeroAdapter(slides) { slide ->
            slide.article?.let {
                startActivity(ArticleDetailActivity.intent(requireContext(), it.id))
            }
        }
        pager.adapter = heroAdapter
        // Dots are drawn once for page 0 so they are visible before any page change.
        renderDots(dots, slides, 0)
        pager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                renderDots(dots, slides, position)
            }
        })
    }

    /**
     * A slide shows either a drawable or an asset cover; when both are set, onBindViewHolder uses
     * drawableRes.
     */
    private data class HeroSlide(
        val tag: String,
        val title: String,
        val subtitle: String,
        val drawableRes: Int? = null,
        val assetCover: String? = null,
        val article: Article? = null
    )

    /**
     * Binds a fixed list of slides; the list never changes after construction, so getItemCount
     * stays constant.
     */
    private class WikiHeroAdapter(
        private val slides: List<HeroSlide>,
        private val onClick: (HeroSlide) -> Unit
    ) : RecyclerView.Adapter<WikiHeroAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val cover: ImageView = v.findViewById(R.id.carousel_cover)
            val tag: TextView = v.findViewById(R.id.carousel_tag)
            val title: TextView = v.findViewById(R.id.carousel_title)
            val sub: TextView = v.findViewById(R.id.carousel_sub)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_wiki_carousel_card, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val slide = slides[position]
            holder.tag.text = slide.tag
            holder.title.text = slide.title
            holder.sub.text = slide.subtitle
            if (slide.drawableRes != null) {
                holder.cover.setImageResource(slide.drawableRes)
            } else {
                slide.assetCover?.let { path ->
                    if (path.isNotBlank()) {
                        // A failure to open or decode the asset is swallowed, so the card still
                        // shows its text.
                        runCatching {
                            holder.itemView.context.assets.open(path).use { stream ->
                                holder.cover.setImageBitmap(BitmapFactory.decodeStream(stream))
                            }
                        }
                    }
                }
            }
            holder.itemView.setOnClickListener { onClick(slide) }
        }

        override fun getItemCount(): Int = slides.size
    }

    override fun onResume() {
        super.onResume()
        // The coroutine is bound to the fragment's lifecycleScope and runs again on each resume,
        // so progress marks reflect changes made in ArticleDetailActivity.
        lifecycleScope.launch {
            val repo = requireContext().journalRepository()
            val readIds = repo.readArticleIds()
            verifiedIds = repo.verifiedArticleIds()
            articleAdapter.updateProgressStates(readIds, verifiedIds)
            // The view may already be gone when the coroutine resumes. Only the verified condition
            // depends on verifiedIds, so only that condition forces a refilter.
            view?.let { v ->
                val searchInput = v.findViewById<EditText>(R.id.search)
                val emptyLabel = v.findViewById<TextView>(R.id.wiki_empty)
                if (selectedCondition == COND_VERIFIED) {
                    showArticlesForSelection(searchInput, emptyLabel)
                }
            }
        }
    }

    /**
     * Chips are removed and re-created on each call, and the chip whose key equals
     * selectedCondition starts checked.
     */
    private fun setupConditionChips(group: ChipGroup, searchInput: EditText, empty: TextView) {
        group.removeAllViews()
        val conditions = listOf(
            COND_ALL to "全部工况",
            COND_SPECIES to "按鱼种",
            COND_RIG to "线组配比",
            COND_SPOT to "塘岸选位",
            COND_SAFETY to "防障排险",
            COND_VERIFIED to "已实战验证"
        )
        for ((key, label) in conditions) {
            val chip = Chip(requireContext()).apply {
                id = View.generateViewId()
                text = label
                isCheckable = true
                isChecked = key == selectedCondition
                // A click stores the chip's key and refilters with the current query and category.
                setOnClickListener {
                    selectedCondition = key
                    showArticlesForSelection(searchInput, empty)
                }
            }
            group.addView(chip)
        }
    }

    private fun inflateCategoryTabs(chips: LinearLayout) {
        val inflater = LayoutInflater.from(requireContext())
        categoryChipViews.clear()
        chips.removeAllViews()

        // The first tab is CAT_ALL, labelled with the total article count; the category tabs
        // follow in the order categoriesReversed returns.
        val allEntries = buildList {
            add(CAT_ALL to "全库 ${EncyclopediaRepository.articles.size}篇")
            categories.forEach { add(it.id to it.name) }
        }

        allEntries.forEach { (catId, label) ->
            val chip = inflater.inflate(R.layout.item_wiki_category_tab, chips, false) as TextView
            chip.text = label
            chip.tag = catId
            chip.setOnClickListener {
                selectedCategoryId = catId
                updateChipSelection()
                // The search field and the empty label are looked up again through view, so the
                // listener holds no stale references and does nothing once the view is gone.
                view?.let { v ->
                    val searchInput = v.findViewById<EditText>(R.id.search)
                    val emptyLabel = v.findViewById<TextView>(R.id.wiki_empty)
                    if (searchInput != null && emptyLabel != null) {
                        showArticlesForSelection(searchInput, emptyLabel)
                    }
                }
            }
            chips.addView(chip)
            categoryChipViews.add(chip)
        }
        // Applies the initial styling so the CAT_ALL tab appears active.
        updateChipSelection()
    }

    private fun updateChipSelection() {
        categoryChipViews.forEach { chip ->
            val active = chip.tag == selectedCategoryId
            chip.setTypeface(null, if (active) Typeface.BOLD else Typeface.NORMAL)
            chip.setBackgroundResource(
                if (active) R.drawable.bg_primary_button else R.drawable.bg_page_card
            )
            chip.setTextColor(
                ContextCompat.getColor(
                    requireContext(),
                    if (active) android.R.color.white else R.color.text_primary
                )
            )
        }
    }

    private fun showArticlesForSelection(searchInput: EditText, empty: TextView) {
        val query = if (searchInput.visibility == View.VISIBLE) {
            searchInput.text?.toString()?.trim().orEmpty()
        } else {
            ""
        }
        // The branches are checked in order. A non-blank query searches every article and ignores
        // the category. Any condition other than COND_ALL also ignores the category and starts
        // from all articles, sorted by index in descending order. For example, category X with the
        // rig condition lists every rig match, not only those in X.
        val base = when {
            query.isNotBlank() -> EncyclopediaRepository.searchReversed(query)
            selectedCondition != COND_ALL -> EncyclopediaRepository.articles.sortedByDescending { it.index }
            selectedCategoryId == CAT_ALL -> EncyclopediaRepository.articles.sortedByDescending { it.index }
            else -> EncyclopediaRepository.byCategoryReversed(selectedCategoryId)
        }
        // The condition filter applies on top of every branch, including search results.
        val filtered = base.filter { matchesCondition(it) }
        articleAdapter.submit(filtered)
        empty.visibility = if (filtered.isEmpty()) View.VISIBLE else View.GONE
        // With no query and COND_ALL the generic empty text is shown; any query or condition
        // switches to the no-result text.
        empty.text = when {
            query.isBlank() && selectedCondition == COND_ALL -> getString(R.string.wiki_search_empty)
            else -> getString(R.string.wiki_search_no_result)
        }
    }

    // A condition matches either by the article's category or by a keyword found in its text.
    private fun matchesCondition(article: Article): Boolean {
        if (selectedCondition == COND_ALL) return true
        if (selectedCondition == COND_VERIFIED) return article.id in verifiedIds
        // Joining title, summary, tags and category with spaces lets a keyword match any of them
        // as a substring.
        val text = buildString {
            append(article.title)
            append(" ")
            append(article.summary)
            append(" ")
            append(article.tags.joinToString(" "))
            append(" ")
            append(article.category)
        }
        return when (selectedCondition) {
            // Membership by categoryId alone is enough; otherwise a keyword anywhere in the joined
            // text matches, including a single-character keyword inside a longer word.
            COND_SPECIES -> article.categoryId == "yulei" || listOf(
                "鳜", "鲤", "草", "青", "鲢", "鳙", "黑鱼", "翘嘴", "鱼种", "识鱼"
            ).any { it in text }
            COND_SAFETY -> article.categoryId == "jingyan" || listOf(
                "障", "挂底", "切线", "脱钩", "排险", "安全", "空军", "夜钓"
            ).any { it in text }
            // This condition accepts two category ids, as does the spot condition below.
            COND_RIG -> article.categoryId == "zhuangbei" || article.categoryId == "mingci" || listOf(
                "线组", "子线", "主线", "钩", "漂", "调钓", "吃铅", "绑钩"
            ).any { it in text }
            COND_SPOT -> article.categoryId == "rumen" || article.categoryId == "daquan" || listOf(
                "选位", "岸位", "水深", "塘", "水库", "回湾", "桦尖", "浅滩"
            ).any { it in text }
            else -> true
        }
    }

    companion object {
        private const val CAT_ALL = "__all__"
        private const val COND_ALL = "all"
        private const val COND_SPECIES = "species"
        private const val COND_RIG = "rig"
        private const val COND_SPOT = "spot"
        private const val COND_SAFETY = "safety"
        private const val COND_VERIFIED = "verified"
        private const val ARG_STANDALONE = "arg_standalone"

        /**
         * The flag goes into the arguments Bundle, and onViewCreated reads it to decide on the
         * extra bottom padding.
         */
        fun newInstance(standalone: Boolean = false) = WikiFragment().apply {
            arguments = Bundle().apply { putBoolean(ARG_STANDALONE, standalone) }
        }
    }
}
