/*
 * A read-only sample of a finished trip log, opened from the log tab's empty state so a new user
 * sees what a complete entry holds: conditions, rig and bait, each catch and a review note. The
 * sample is fixed text and nothing is saved to the journal.
 */
package com.example.androidemptyproject.ui.journal

import android.graphics.Typeface
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

class DemoJournalActivity : AppCompatActivity() {

    /** Each pair is (section title, section body) of the sample entry. */
    private val sections = listOf(
        "示例 · 东湖北岸 台钓" to "5月18日 05:30 – 10:10 · 4 小时 40 分\n晴 · 东南风 2 级 · 水温 19℃ · 微浑",
        "线组与饵料" to "3.6 米竿 · 主线 1.5 号 · 子线 0.8 号 · 袖钩 3 号\n商品饵 2 份 + 腥香颗粒 1 份，拉饵打底",
        "渔获" to "鲫鱼 × 6 · 合计 1.8 kg · 最大单尾 0.45 kg\n鲤鱼 × 1 · 1.2 kg · 拍照后放流",
        "复盘" to "七点后上鱼明显变快，浮漂顿口居多；子线偏粗导致早段跑了两条，下次改 0.6 号。"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = "示例日志"
            setNavigationOnClickListener { finish() }
        }
        val pad = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, 0, pad, pad)
        }
        for ((title, body) in sections) {
            column.addView(TextView(this).apply {
                text = title
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                setPadding(0, pad, 0, pad / 4)
            })
            column.addView(TextView(this).apply {
                text = body
                setTextColor(ContextCompat.getColor(context, R.color.text_gray))
            })
        }
        findViewById<ViewGroup>(R.id.content).addView(ScrollView(this).apply { addView(column) })
    }
}
