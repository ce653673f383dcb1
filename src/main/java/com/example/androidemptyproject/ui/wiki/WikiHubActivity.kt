/*
 * The wiki's hub: a toolbar screen that hosts WikiFragment in standalone mode, so the encyclopedia
 * can be opened from the home, spot and main screens outside the tab bar.
 */
package com.example.androidemptyproject.ui.wiki

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.example.androidemptyproject.R
import com.example.androidemptyproject.ui.main.WikiFragment
import com.google.android.material.appbar.MaterialToolbar

class WikiHubActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_simple_toolbar)
        val toolbar = findViewById<MaterialToolbar>(R.id.toolbar)
        toolbar.title = getString(R.string.banner_wiki_title)
        toolbar.setNavigationOnClickListener { finish() }
        // Added only on a fresh start; after recreation the fragment manager restores it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.content, WikiFragment.newInstance(true))
                .commit()
        }
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, WikiHubActivity::class.java)
    }
}
