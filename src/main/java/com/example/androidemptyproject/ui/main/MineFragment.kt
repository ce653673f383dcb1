/*
 * Builds the profile tab: account status with login and logout, nickname and bio, a row of feature
 * tiles, headline counters, a capability radar chart and a horizontal badge shelf. onViewCreated
 * binds every view once and wires click handlers that mostly open other activities. onResume then
 * calls refreshLoginState and refreshStats, so data changed in those activities appears when the
 * user comes back. refreshStats reads the journal repository in a coroutine and fills the
 * counters, tile subtitles, radar and shelf. The login result and the logout dialog lead back into
 * refreshLoginState.
 */
package com.example.androidemptyproject.ui.main

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.Badge
import com.example.androidemptyproject.data.BadgeCalculator
import com.example.androidemptyproject.data.tackle.GearMaintenanceEngine
import com.example.androidemptyproject.ui.gear.CatchAlbumActivity
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.journal.StatsActivity
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.mine.AboutActivity
import com.example.androidemptyproject.ui.mine.ArticleListActivity
import com.example.androidemptyproject.ui.mine.BadgeListActivity
import com.example.androidemptyproject.ui.mine.EditProfileBottomSheet
import com.example.androidemptyproject.ui.mine.FaqActivity
import com.example.androidemptyproject.ui.recipe.BaitRecipeListActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.widget.TabVisuals
import com.example.androidemptyproject.ui.widget.TackleRadarView
import com.example.androidemptyproject.util.JournalPrefs
import com.example.androidemptyproject.util.UserPrefs
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

/**
 * The lateinit view fields are assigned in onViewCreated. refreshLoginState and refreshStats must
 * not run before that, which the onResume ordering ensures.
 */
class MineFragment : Fragment() {

    private lateinit var tvUserInfo: TextView
    private lateinit var tvAccountStatus: TextView
    private lateinit var btnLogin: MaterialButton
    private lateinit var btnLogoutInline: MaterialButton
    private lateinit var tvNickname: TextView
    private lateinit var tvBio: TextView
    private lateinit var badgeShelfAdapter: BadgeShelfAdapter

    /**
     * Registered as a property initializer so the launcher exists before the fragment is created,
     * which registerForActivityResult requires. The UI is refreshed only when LoginActivity
     * returns RESULT_OK and also sets the success extra to true. Any other result, including a
     * plain back press, leaves the current state on screen.
     */
    private val loginLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
            if (activityResult.resultCode == Activity.RESULT_OK &&
                activityResult.data?.getBooleanExtra("extra_login_success", false) == true
            ) {
                // onResume also runs refreshLoginState, so this call only makes the updated state
                // visible immediately when the result is delivered.
                refreshLoginState()
            }
        }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_mine, container, false)

    /**
     * All view lookups and listeners are set here, once per view creation. Changing data is left
     * to onResume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        TabVisuals.bindBackground(view, R.drawable.bg_tab_mine)

        tvUserInfo = view.findViewById(R.id.tv_user_info)
        tvAccountStatus = view.findViewById(R.id.tv_account_status)
        btnLogin = view.findViewById(R.id.btn_login)
        btnLogoutInline = view.findViewById(R.id.btn_logout_inline)
        tvNickname = view.findViewById(R.id.tv_nickname)
        tvBio = view.findViewById(R.id.tv_bio)

        // Tile titles and icons are filled before the click listeners below attach to the same
        // tile ids. refreshStats later writes each tile's subtitle.
        bindFeatureTiles(view)

        val badgeShelf = view.findViewById<RecyclerView>(R.id.recycler_badge_shelf)
        badgeShelf.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // Tapping any badge on the shelf opens the full badge list, exactly as the "all badges"
        // button does.
        badgeShelfAdapter = BadgeShelfAdapter { startActivity(Intent(requireContext(), BadgeListActivity::class.java)) }
        badgeShelf.adapter = badgeShelfAdapter
        view.findViewById<View>(R.id.btn_all_badges).setOnClickListener {
            startActivity(Intent(requireContext(), BadgeListActivity::class.java))
        }

        view.findViewById<View>(R.id.mine_promo_banner).setOnClickListener {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }

        btnLogin.setOnClickListener { goLogin() }
        btnLogoutInline.setOnClickListener { showLogoutConfirm() }
        // The strip opens login only for a guest. For a logged-in user a tap does nothing, and
        // logout stays behind its own button.
        view.findViewById<View>(R.id.account_strip).setOnClickListener {
            if (!UserPrefs.isLoggedIn()) goLogin()
        }
        view.findViewById<View>(R.id.btn_edit_profile).setOnClickListener { showEditProfile() }

        view.findViewById<View>(R.id.tile_album).setOnClickListener {
            startActivity(CatchAlbumActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.tile_stats).setOnClickListener {
            startActivity(Intent(requireContext(), StatsActivity::class.java))
        }
        view.findViewById<View>(R.id.tile_gear).setOnClickListener {
            startActivity(GearLedgerActivity.intent(requireContext(), 0))
        }
        view.findViewById<View>(R.id.tile_recipes).setOnClickListener {
            startActivity(BaitRecipeListActivity.intent(requireContext()))
        }
        view.findViewById<View>(R.id.tile_fav).setOnClickListener {
            startActivity(ArticleListActivity.intent(requireContext(), "fav"))
        }
        view.findViewById<View>(R.id.tile_read).setOnClickListener {
            startActivity(ArticleListActivity.intent(requireContext(), "read"))
        }

        view.findViewById<TextView>(R.id.link_faq).setOnClickListener {
            startActivity(Intent(requireContext(), FaqActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_about).setOnClickListener {
            startActivity(Intent(requireContext(), AboutActivity::class.java))
        }
        view.findViewById<TextView>(R.id.link_privacy).setOnClickListener {
            val title = getString(R.string.privacy_policy_title)
            WebViewActivity.start(requireContext(), "https://docs.example/agreement/YOUR_APP_ID/privacy", title)
        }
        view.findViewById<TextView>(R.id.link_agreement).setOnClickListener {
            val title = getString(R.string.user_agreement_title)
            WebViewActivity.start(requireContext(), "https://docs.example/agreement/YOUR_APP_ID/user", title)
        }
    }

    /**
     * Each Triple is (tile container id, title string, icon drawable). Every tile is an included
     * layout that holds its own tile_title and tile_icon children.
     */
    private fun bindFeatureTiles(root: View) {
        val tiles = listOf(
            Triple(R.id.tile_album, R.string.shortcut_catch_album, R.drawable.ic_tab_center),
            Triple(R.id.tile_stats, R.string.mine_row_log_stats, R.drawable.ic_badge_regular),
            Triple(R.id.tile_gear, R.string.cockpit_wear_strip_title, R.drawable.ic_tab_home),
            Triple(R.id.tile_recipes, R.string.recipe_cabinet_title, R.drawable.ic_tab_category),
            Triple(R.id.tile_fav, R.string.mine_tile_fav, R.drawable.ic_empty_favorite),
            Triple(R.id.tile_read, R.string.mine_tile_read, R.drawable.ic_badge_reader)
        )
        for ((tileId, titleRes, iconRes) in tiles) {
            // Safe calls skip a tile, title or icon that the layout does not contain, instead of
            // crashing.
            root.findViewById<View>(tileId)?.let { tile ->
                tile.findViewById<TextView>(R.id.tile_title)?.text = getString(titleRes)
                tile.findViewById<ImageView>(R.id.tile_icon)?.setImageResource(iconRes)
            }
        }
    }

    /**
     * Both refreshes run on every resume, so counts and login state stay current after returning
     * from any launched activity.
     */
    override fun onResume() {
        super.onResume()
        refreshLoginState()
        refreshStats()
    }

    /**
     * The nickname and bio are set synchronously. A blank bio, such as an empty or whitespace-only
     * one, falls back to the default string. Everything else waits for repository reads inside the
     * coroutine.
     */
    private fun refreshStats() {
        tvNickname.text = JournalPrefs.getNickname()
        tvBio.text = JournalPrefs.getBio().ifBlank { getString(R.string.mine_bio_default) }
        // Returns before launching if the fragment has no view, for example when the edit-profile
        // callback fires after the view is destroyed.
        val root = view ?: return
        lifecycleScope.launch {
            // The repository reads are suspend calls that run one after another in this order. All
            // of them finish before any view below is touched, so the screen updates in one pass.
            val repo = requireContext().journalRepository()
            val summary = repo.summary()
            val trips = repo.getTrips(true)
            val catches = repo.allCatches()
            val spotCount = repo.spotCount()
            val recipeCount = repo.baitRecipeCount()
            val readCount = repo.readCount()
            val favCount = repo.favoriteCount()
            val photoCount = repo.catchesWithPhotos().size
            val gearItems = repo.gearItemDao().getAll()
            val rigPlans = repo.getRigPlans()
            val recipeList = repo.getBaitRecipes()
            val readList = repo.readProgressDao().getAll()
            // Badges are derived from the trips, catches, spot count and reading progress just
            // loaded. The repository does not store them.
            val badges = BadgeCalculator.compute(trips, catches, spotCount, readList)
            // Picks the rank label from the trip count, testing the higher threshold first. For
            // example, 12 trips gets the first label, 5 trips the second, and 2 trips the default
            // string resource.
            val rank = when {
                summary.tripCount >= 10 -> "江枫钓手护照 · 资深战将"
                summary.tripCount >= 3 -> "江枫钓手护照 · 进阶钓友"
                else -> getString(R.string.mine_angler_title)
            }
            root.findViewById<TextView>(R.id.tv_angler_rank).text = rank
            root.findViewById<View>(R.id.stat_trips)
                ?.findViewById<TextView>(R.id.stat_num)?.text = summary.tripCount.toString()
            root.findViewById<TextView>(R.id.stat_spots_num).text = spotCount.toString()
            root.findViewById<TextView>(R.id.stat_recipes_num).text = recipeCount.toString()

            // The health score and the item count shown on the gear tile both cover gear items and
            // rig plans together. For example, 4 gear items plus 2 rig plans gives "6".
            val healthScore = GearMaintenanceEngine.overallGearHealthScore(gearItems, rigPlans)
            root.findViewById<View>(R.id.tile_album)?.findViewById<TextView>(R.id.tile_sub)?.text =
                "$photoCount 张实拍"
            // The total weight is formatted with one decimal place using the default locale, so
            // 12.345 kg shows as 12.3.
            root.findViewById<View>(R.id.tile_stats)?.findViewById<TextView>(R.id.tile_sub)?.text =
                "累计 ${String.format("%.1f", summary.totalWeightKg)} kg"
            root.findViewById<View>(R.id.tile_gear)?.findViewById<TextView>(R.id.tile_sub)?.text =
                "健康 $healthScore% · ${gearItems.size + rigPlans.size}项"
            root.findViewById<View>(R.id.tile_recipes)?.findViewById<TextView>(R.id.tile_sub)?.text =
                "$recipeCount 个配方"
            root.findViewById<View>(R.id.tile_fav)?.findViewById<TextView>(R.id.tile_sub)?.text =
                getString(R.string.mine_tile_fav_sub_count, favCount)
            root.findViewById<View>(R.id.tile_read)?.findViewById<TextView>(R.id.tile_sub)?.text =
                getString(R.string.mine_tile_read_sub_count, readCount)

            // Returns the user's current values and a reference set as a pair. The radar receives
            // both, along with the six axis labels in a fixed order.
            val (cur, ref) = GearMaintenanceEngine.computeAnglerCapabilityRadar(
                trips, catches, spotCount, readCount, rigPlans, recipeList
            )
            root.findViewById<TackleRadarView>(R.id.mine_capability_radar).setData(
                cur, ref,
                listOf("出钓频次", "作钓总重", "水域探索", "理论研读", "线组稳健", "窝料命中"),
                "我的能力", "进阶基准"
            )

            // The shelf is replaced last, after all other views are filled.
            badgeShelfAdapter.submit(badges)
        }
    }

    /**
     * The sheet's completion callback re-runs refreshStats so an edited nickname or bio shows
     * without waiting for the next resume.
     */
    private fun showEditProfile() {
        EditProfileBottomSheet.show(this) { refreshStats() }
    }

    /**
     * The isAdded guard stops getString and view access when the fragment is detached, which can
     * happen because the launcher callback and the dialog button may fire late.
     */
    private fun refreshLoginState() {
        if (!isAdded) return
        val isLoggedIn = UserPrefs.isLoggedIn()
        // When logged in, the masked phone is always shown and the nickname is appended only if it
        // is non-empty. The login and logout buttons always get opposite visibility, so exactly
        // one is shown.
        if (isLoggedIn) {
            val masked = UserPrefs.maskPhone(UserPrefs.getUserPhone())
            val nickname = UserPrefs.getNickname()
            tvAccountStatus.text = getString(R.string.mine_account_status_logged)
            tvUserInfo.text = if (nickname.isNotEmpty()) "手机号 $masked · 昵称 $nickname" else
                "手机号 $masked"
            btnLogin.visibility = View.GONE
            btnLogoutInline.visibility = View.VISIBLE
        } else {
            tvAccountStatus.text = getString(R.string.mine_account_status_guest)
            tvUserInfo.text = getString(R.string.mine_guest_hint)
            btnLogin.visibility = View.VISIBLE
            btnLogoutInline.visibility = View.GONE
        }
    }

    private fun goLogin() {
        loginLauncher.launch(Intent(requireContext(), LoginActivity::class.java))
    }

    /**
     * Nothing changes until the user confirms. Cancel, with a null listener, only dismisses the
     * dialog.
     */
    private fun showLogoutConfirm() {
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.mine_logout_confirm_title)
            .setMessage(R.string.mine_logout_confirm_message)
            .setPositiveButton(R.string.common_confirm) { _, _ ->
                UserPrefs.clear()
                // UserPrefs is cleared first, so this refresh reads the logged-out state and shows
                // the guest texts and the login button.
                refreshLoginState()
                Toast.makeText(requireContext(), R.string.mine_logout_done, Toast.LENGTH_SHORT).show()
            }
            .setNegativeButton(R.string.common_cancel, null)
            .show()
    }

    /**
     * A minimal adapter whose whole list is replaced on each submit. Every item shares the single
     * onClick, so the tapped badge is not passed along.
     */
    private class BadgeShelfAdapter(
        private val onClick: () -> Unit
    ) : RecyclerView.Adapter<BadgeShelfAdapter.VH>() {
        private var items: List<Badge> = emptyList()

        /**
         * notifyDataSetChanged rebinds every visible row. Submitting an empty list clears the
         * shelf.
         */
        fun submit(list: List<Badge>) {
            items = list
            notifyDataSetChanged()
        }

        /**
         * Child views are looked up once when the holder is created, then reused on each bind.
         */
        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val icon: ImageView = v.findViewById(R.id.badge_icon)
            val title: TextView = v.findViewById(R.id.badge_title)
            val status: TextView = v.findViewById(R.id.badge_status)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
            val v = LayoutInflater.from(parent.context).inflate(R.layout.item_mine_badge_shelf, parent, false)
            return VH(v)
        }

        /**
         * Both branches set the alpha, text, background and text color. A recycled holder
         * therefore never keeps the styling of a badge with the other unlocked state. Locked
         * badges are dimmed to 40% opacity and use grey text.
         */
        override fun onBindViewHolder(holder: VH, position: Int) {
            val badge = items[position]
            val ctx = holder.itemView.context
            holder.icon.setImageResource(badge.iconRes)
            holder.title.text = badge.title
            if (badge.unlocked) {
                holder.icon.alpha = 1f
                holder.status.text = ctx.getString(R.string.badge_unlocked)
                holder.status.setBackgroundResource(R.drawable.bg_badge_status)
                holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.white))
            } else {
                holder.icon.alpha = 0.4f
                holder.status.text = ctx.getString(R.string.badge_locked)
                holder.status.setBackgroundResource(R.drawable.bg_badge_status_locked)
                holder.status.setTextColor(ContextCompat.getColor(ctx, R.color.text_gray))
            }
            // The listener is reassigned on every bind, and every row invokes the same callback.
            holder.itemView.setOnClickListener { onClick() }
        }

        override fun getItemCount(): Int = items.size
    }
}
