/*
 * Drives the app's activities under Robolectric through their views. It types into fields, clicks
 * buttons and chips, and waits with idleUntil until repository work done off the main thread shows
 * up in lists and text. The flows cover recipes, the line wizard, gear tabs, spots, the daily
 * quiz, the profile sheet and sign-in, while everyScreenOpens only checks that a set of intents
 * can be started and set up without throwing. Each test first resets the AppDatabase singleton.
 */
package com.example.androidemptyproject.ui

import android.app.Activity
import android.content.*
import android.view.View
import android.widget.*
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.GearItemEntity
import com.example.androidemptyproject.data.local.TripExpenseEntity
import com.example.androidemptyproject.data.tackle.TackleStrengthEngine
import com.example.androidemptyproject.encyclopedia.*
import com.example.androidemptyproject.freshAppDatabase
import com.example.androidemptyproject.idleUntil
import com.example.androidemptyproject.ui.gear.GearLedgerActivity
import com.example.androidemptyproject.ui.gear.LineMatchWizardActivity
import com.example.androidemptyproject.ui.journal.*
import com.example.androidemptyproject.ui.login.LoginActivity
import com.example.androidemptyproject.ui.main.MainActivity
import com.example.androidemptyproject.ui.mine.*
import com.example.androidemptyproject.ui.recipe.*
import com.example.androidemptyproject.ui.spot.SpotEditorActivity
import com.example.androidemptyproject.ui.webview.WebViewActivity
import com.example.androidemptyproject.ui.wiki.*
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.chip.Chip
import kotlinx.coroutines.runBlocking
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    private val ctx get() = RuntimeEnvironment.getApplication()

    @Before
    fun freshDatabase() = freshAppDatabase()

    private inline fun <reified T : Activity> i() = Intent(ctx, T::class.java)
    // Creates, starts and resumes the activity through setup() and returns it with its views
    // inflated.
    private inline fun <reified T : Activity> open(intent: Intent = i<T>()) = Robolectric.buildActivity(T::class.java, intent).setup().get()
    private fun mainOn(tab: Int) = open<MainActivity>(i<MainActivity>().putExtra(MainActivity.EXTRA_TAB, tab))
    // Accepts an Activity or a View, so the same helpers can reach into a dialog's decor view or a
    // list row; any other receiver fails the cast.
    private fun <T : View> Any.v(id: Int): T = if (this is Activity) findViewById(id) else (this as View).findViewById(id)
    private fun Any.text(id: Int) = v<TextView>(id).text.toString()
    private fun Any.type(id: Int, s: String) = v<EditText>(id).setText(s)
    private fun Any.click(id: Int) = v<View>(id).performClick()

    private fun RecyclerView.row(i: Int): View {
        // A RecyclerView under Robolectric has no size until it is measured and laid out. The
        // 1080×4000 layout gives it room to bind row i, and the !! fails the test if that row
        // still has no view holder.
        measure(0, 0); layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    @Test
    fun everyScreenOpens() {
        EncyclopediaRepository.load(ctx)
        val about = open<AboutActivity>()
        // The WebViewActivity start is only recorded on the about activity; nextStartedActivity
        // below retrieves that intent so it opens along with the others.
        WebViewActivity.start(about, "https://docs.example/privacy", "隐私政策")
        val cat = EncyclopediaRepository.categoriesReversed().first()
        val intents = listOf(WikiHubActivity.intent(ctx), WikiArticlesActivity.intent(ctx, cat.id, cat.name, true),
            i<BadgeListActivity>(), ArticleListActivity.intent(ctx, "fav"), ArticleListActivity.intent(ctx, "read"),
            i<FaqActivity>(), i<DemoJournalActivity>(), shadowOf(about).nextStartedActivity) +
            (0..2).map { GearLedgerActivity.intent(ctx, it) }
        for (intent in intents) {
            Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
            // Lets background loads post their results, so a crash in a screen's async callback
            // shows up within the test.
            repeat(5) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        }
    }

    @Test
    fun savedRecipeIsListedAndDeleted() {
        val editor = open<BaitRecipeEditorActivity>()
        editor.type(R.id.name, "腥香")
        editor.type(R.id.main_bait, "蚯蚓")
        editor.click(R.id.btn_save)
        // The editor finishes after the save, so waiting for isFinishing makes sure the save
        // happens before the list is opened.
        idleUntil { editor.isFinishing }
        val list = open<BaitRecipeListActivity>()
        val rv = list.v<RecyclerView>(R.id.list)
        idleUntil { rv.adapter?.itemCount == 1 }
        assertEquals("腥香", rv.row(0).text(R.id.title))
        // Deleting the only row must empty the adapter and show the empty-state view.
        rv.row(0).click(R.id.btn_delete)
        idleUntil { rv.adapter?.itemCount == 0 }
        assertEquals(View.VISIBLE, list.v<View>(R.id.empty).visibility)
    }

    @Test
    fun lineWizardUsesTappedAnswers() {
        val wizard = open<LineMatchWizardActivity>()
        fun tap(tag: String) = wizard.v<View>(R.id.chips).findViewWithTag<Chip>(tag).performClick()
        tap("small")
        wizard.click(R.id.btn_next)
        // Pressing Next after tapping "small" shows the pick prompt toast.
        assertEquals(wizard.getString(R.string.line_wizard_pick), ShadowToast.getTextOfLatestToast())
        listOf("large", "river", "lure").forEach { tap(it); wizard.click(R.id.btn_next) }
        val rec = TackleStrengthEngine.recommendFromWizard("large", "river", "lure").first
        val lines = wizard.text(R.id.result).lines()
        assertEquals(listOf("推荐主线：${rec.mainLineNo}#（直线拉力 ${rec.mainStrengthKg} kg）",
            "推荐子线：${rec.subLineNo}#（直线拉力 ${rec.subStrengthKg} kg）", "推荐钩型：${rec.hookSpec}"), lines.subList(1, 4))
    }

    @Test
    fun gearTabsShowOneRowPerRecord() {
        runBlocking {
            // Records are saved before the screen opens; the expenses have no trip id.
            repeat(3) { ctx.journalRepository().saveGearItem(GearItemEntity(type = "鱼竿", name = "竿$it", spec = "")) }
            repeat(2) { ctx.journalRepository().saveTripExpense(TripExpenseEntity(tripId = null, category = "路费", amount = 10.0)) }
        }
        for ((tab, id, n) in listOf(Triple(0, R.id.my_items_container, 3), Triple(1, R.id.expense_container, 2))) {
            val list = open<GearLedgerActivity>(GearLedgerActivity.intent(ctx, tab)).v<LinearLayout>(id)
            idleUntil { list.childCount >= n }
            // Once the count is reached, further idling checks that no later load appends
            // duplicate rows, so the count must be exact.
            repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(50) }
            assertEquals(n, list.childCount)
        }
    }

    @Test
    fun savedSpotShowsOnSpotTab() {
        val editor = open<SpotEditorActivity>()
        editor.type(R.id.name, "西河湾")
        editor.v<RadioButton>(R.id.fee_free).isChecked = true
        editor.click(R.id.btn_save)
        idleUntil { editor.isFinishing }
        // MainActivity opened on the discover tab must list the saved spot and show "1 座塘口" in its
        // overview line.
        val main = mainOn(R.id.tab_discover)
        val rv = main.v<RecyclerView>(R.id.list)
        idleUntil { rv.adapter?.itemCount == 1 }
        assertEquals("西河湾", rv.row(0).text(R.id.name))
        assertTrue(main.text(R.id.spot_overview_stat).contains("1 座塘口"))
    }

    @Test
    fun quizAnswerIsMarkedAndKept() {
        QuizRepository.load(ctx)
        val q = QuizRepository.questionForToday()
        val quiz = open<QuizActivity>()
        // Taps the option after the correct one, wrapping around: with four options and answer 3,
        // index 0 is tapped, so the result always shows the wrong-answer text.
        quiz.v<LinearLayout>(R.id.options).getChildAt((q.answerIndex + 1) % q.options.size).performClick()
        assertEquals("答错了，正确答案：${q.options[q.answerIndex]}", quiz.text(R.id.result))
        // The answer is stored off the main thread; reopen only once it is there.
        idleUntil { runBlocking { ctx.journalRepository().dailyQuizDao().getByDay(java.time.LocalDate.now().toString()) } != null }
        val again = open<QuizActivity>()
        // A second QuizActivity must show the same result text, so it restores the stored answer
        // instead of asking again.
        idleUntil { again.text(R.id.result) == quiz.text(R.id.result) }
    }

    @Test
    fun editedProfileShowsOnMineTab() {
        val main = mainOn(R.id.tab_mine)
        main.click(R.id.btn_edit_profile)
        // The edit sheet is a dialog, so its fields are found through the latest dialog's decor
        // view.
        val sheet = ShadowDialog.getLatestDialog().window!!.decorView
        sheet.type(R.id.input_nickname, " 老张 ")
        sheet.type(R.id.input_bio, "爱钓鲫鱼")
        sheet.click(R.id.btn_save)
        ShadowLooper.idleMainLooper()
        // The padded input " 老张 " must show trimmed as "老张".
        assertEquals("老张" to "爱钓鲫鱼", main.text(R.id.tv_nickname) to main.text(R.id.tv_bio))
    }

    @Test
    fun signInAndOutChangeAccountStrip() {
        val main = mainOn(R.id.tab_mine)
        val guest = main.getString(R.string.mine_account_status_guest)
        assertEquals(guest, main.text(R.id.tv_account_status))
        main.click(R.id.btn_login)
        // Sign-in is started for a result. The test opens LoginActivity with that request's intent
        // and hands its result code and data back to the main activity by hand.
        val request = shadowOf(main).nextStartedActivityForResult
        val login = open<LoginActivity>(request.intent)
        login.type(R.id.et_phone, "13812345678")
        login.v<CheckBox>(R.id.cb_agree).isChecked = true
        login.click(R.id.btn_login)
        shadowOf(main).receiveResult(request.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        ShadowLooper.idleMainLooper()
        assertEquals(main.getString(R.string.mine_account_status_logged), main.text(R.id.tv_account_status))
        // The phone is shown masked: its first three and last four digits with four asterisks
        // between them.
        assertTrue(main.text(R.id.tv_user_info).contains("138****5678"))
        main.click(R.id.btn_logout_inline)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // After the sign-out is confirmed, the account strip returns to guest and the sign-in
        // button is visible again.
        ShadowLooper.idleMainLooper()
        assertEquals(guest, main.text(R.id.tv_account_status))
        assertEquals(View.VISIBLE, main.v<View>(R.id.btn_login).visibility)
    }
}
