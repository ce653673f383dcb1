/*
 * About screen: the app name, its version from the package manager and a short description,
 * shown under the shared toolbar layout.
 */
package com.example.androidemptyproject.ui.mine

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.example.androidemptyproject.R
import com.google.android.material.appbar.MaterialToolbar

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.mine_about)
            setNavigationOnClickListener { finish() }
        }
        // versionName may be absent from the manifest, in which case only the name is shown.
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        val pad = (24 * resources.displayMetrics.density).toInt()
        findViewById<ViewGroup>(R.id.content).addView(TextView(this).apply {
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(pad, pad, pad, pad)
            setTextColor(ContextCompat.getColor(context, R.color.text_primary))
            text = buildString {
                append(getString(R.string.app_name))
                if (!version.isNullOrEmpty()) append(" v").append(version)
                append("\n\n记录每一次出钓、钓点与渔获，整理线组、窝料和装备，顺手读一读垂钓百科。")
            }
        })
    }
}
