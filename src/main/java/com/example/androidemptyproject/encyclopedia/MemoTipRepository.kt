/*
 * Loads fishing memo rules from a bundled JSON asset into a process-wide singleton and answers tip
 * lookups for a season, time and water combination. `load` should run before `resolve`. Until a
 * load succeeds, the option lists are empty and every lookup falls through to `synthesizeTip`,
 * which assembles a tip from fixed phrases for each dimension.
 */
package com.example.androidemptyproject.encyclopedia

import android.content.Context
import org.json.JSONObject

object MemoTipRepository {
    var seasons: List<MemoOption> = emptyList()
        private set
    var times: List<MemoOption> = emptyList()
        private set
    var waters: List<MemoOption> = emptyList()
        private set

    private var tips: List<Triple<String, String, String>> = emptyList()
    private var tipMap: Map<String, MemoTip> = emptyMap()
    private var defaultTip: MemoTip = MemoTip("", "rumen")

    data class MemoOption(val id: String, val name: String)

    /**
     * Any `Throwable`, such as a missing asset, malformed JSON or an absent key, makes this return
     * false. Fields assigned before the failure keep their new values, and later fields keep their
     * previous ones.
     */
    fun load(context: Context): Boolean {
        return try {
            val json = JSONObject(
                context.assets.open("fishing_memo_rules.json")
                    .bufferedReader().use { it.readText() }
            )
            seasons = json.getJSONArray("seasons").parseOptions()
            times = json.getJSONArray("times").parseOptions()
            waters = json.getJSONArray("waters").parseOptions()

            val tipsArray = json.getJSONArray("tips")
            tips = (0 until tipsArray.length()).map { tipsArray.getJSONObject(it) }.map {
                Triple(it.getString("season"), it.getString("time"), it.getString("water"))
            }
            // The key joins the three ids with '|', so spring/dawn/river becomes
            // "spring|dawn|river". If two entries share a key, `associate` keeps the last one.
            tipMap = (0 until tipsArray.length()).map { tipsArray.getJSONObject(it) }
                .associate {
                    "${it.getString("season")}|${it.getString("time")}|${it.getString("water")}" to MemoTip(
                        it.getString("message"),
                        it.getString("category_id")
                    )
                }

            val dt = json.getJSONObject("default_tip")
            defaultTip = MemoTip(dt.getString("message"), dt.getString("category_id"))
            true
        } catch (_: Throwable) {
            false
        }
    }

    /**
     * Each element needs string "id" and "name" fields; otherwise `getString` throws, and `load`
     * catches it.
     */
    private fun org.json.JSONArray.parseOptions(): List<MemoOption> =
        (0 until length()).map { getJSONObject(it) }.map { MemoOption(it.getString("id"), it.getString("name")) }

    fun resolve(seasonId: String, timeId: String, waterId: String): MemoTip {
        val key = "$seasonId|$timeId|$waterId"
        // Only an exact match on all three ids counts; there is no partial or wildcard matching.
        tipMap[key]?.let { return it }
        return synthesizeTip(seasonId, timeId, waterId)
    }

    /** 按选定维度拼出提示文案与对应分类。 */
    private fun synthesizeTip(seasonId: String, timeId: String, waterId: String): MemoTip {
        val seasonNote = when (seasonId) {
            "spring" -> "春季水温回升，鱼多沿浅滩与水草边缘觅食，建议腥香微偏活饵开局"
            "summer" -> "夏季溶氧变化大，避开正午强光闷热层，控窝少补防止小鱼闹窝"
            "autumn" -> "秋季鱼体肥壮摄食积极，子线适当留出抗冲刺余量，素香本味更稳"
            "winter" -> "冬季鱼口轻慢，宜用细线小钩低比重搓拉，重点找向阳深水区"
            else -> "结合当日水温变化，优先轻组试探口情"
        }
        val timeNote = when (timeId) {
            "dawn" -> "清晨窗口期鱼口活跃、靠岸勤，抓前两小时黄金连竿窗口"
            "day" -> "白天光照偏强时鱼群易退向深水或阴凉坎下，适当钓远或找阴面"
            "dusk" -> "傍晚光线转柔，大鱼常压边巡游，可适当加粗子线防切"
            "night" -> "夜钓务必提前探明脚下岸坎并配齐夜光漂与头灯，安全第一"
            else -> "注意观察水面鱼星与风向变化"
        }
        // Only the water id chooses the category, and an unknown id falls back to "rumen".
        val (waterNote, categoryId) = when (waterId) {
            "river" -> "江河走水宜选回湾缓流区，调钓可适当加重吃铅抗流。" to "jiqiao"
            "reservoir" -> "水库深浅交界和桦尖位最易藏鱼，重点守稳底口。" to "zhuangbei"
            "wild" -> "野钓水域杂障偏多，开竿先探底防挂，备好失手绳。" to "jingyan"
            "pit" -> "黑坑注意遵守塘规限竿与禁饵要求，控好抽频率避免惊窝。" to "daquan"
            else -> "先试探再微调。" to "rumen"
        }
        // For example, winter/night/pit joins the winter, night and pit notes with full-width
        // semicolons and returns category "daquan".
        val message = "$seasonNote；$timeNote；$waterNote"
        return MemoTip(message, categoryId)
    }
}
