/*
 * Frequently asked questions about the journal, shown as question and answer pairs under the
 * shared toolbar layout. The texts are fixed; nothing is loaded.
 */
package com.example.androidemptyproject.ui.mine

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

class FaqActivity : AppCompatActivity() {

    private val faqs = listOf(
        "数据存在哪里？" to "出钓记录、钓点、配方和装备都只保存在本机，卸载应用会一并清除。",
        "不登录能用吗？" to "可以。登录只用于显示账号信息，记录与统计不需要登录。",
        "徽章怎么点亮？" to "按出钓次数、渔获、钓点数量和百科阅读自动计算，满足条件后回到“我的”即可看到。",
        "怎样记录渔获照片？" to "在出钓编辑页的渔获里选择照片，照片会复制到应用内，并出现在渔获相册中。"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.mine_faq)
            setNavigationOnClickListener { finish() }
        }
        val pad = (16 * resources.displayMetrics.density).toInt()
        val column = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(pad, pad, pad, pad)
        }
        for ((question, answer) in faqs) {
            column.addView(TextView(this).apply {
                text = question
                setTypeface(typeface, Typeface.BOLD)
                setTextColor(ContextCompat.getColor(context, R.color.text_primary))
                setPadding(0, pad, 0, pad / 4)
            })
            column.addView(TextView(this).apply {
                text = answer
                setTextColor(ContextCompat.getColor(context, R.color.text_gray))
            })
        }
        findViewById<ViewGroup>(R.id.content).addView(ScrollView(this).apply { addView(column) })
    }
}
