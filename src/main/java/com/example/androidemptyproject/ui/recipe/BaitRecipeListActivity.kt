/*
 * Lists the saved bait recipes. Every resume reloads them from the journal repository, so a recipe
 * added or edited in BaitRecipeEditorActivity shows on return. Tapping a row opens it in the
 * editor, the add button opens an empty editor, and a row's delete button removes the recipe at
 * once and reloads the list.
 */
package com.example.androidemptyproject.ui.recipe

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.data.local.BaitRecipeEntity
import com.example.androidemptyproject.util.journalRepository
import com.google.android.material.appbar.MaterialToolbar
import kotlinx.coroutines.launch

/** 饵料配方柜：列表、新增、编辑、删除 */
class BaitRecipeListActivity : AppCompatActivity() {

    private lateinit var list: RecyclerView
    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bait_recipe_list)
        findViewById<MaterialToolbar>(R.id.toolbar).apply {
            title = getString(R.string.recipe_cabinet_title)
            setNavigationOnClickListener { finish() }
        }
        list = findViewById(R.id.list)
        emptyView = findViewById(R.id.empty)
        list.layoutManager = LinearLayoutManager(this)
        findViewById<View>(R.id.btn_add).setOnClickListener {
            startActivity(BaitRecipeEditorActivity.intent(this))
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
    }

    private fun refresh() {
        lifecycleScope.launch {
            val recipes = journalRepository().getBaitRecipes()
            emptyView.isVisible = recipes.isEmpty()
            list.adapter = RecipeAdapter(
                recipes,
                onClick = { startActivity(BaitRecipeEditorActivity.intent(this@BaitRecipeListActivity, it.id)) },
                onDelete = { recipe ->
                    lifecycleScope.launch {
                        journalRepository().deleteBaitRecipe(recipe.id)
                        refresh()
                    }
                }
            )
        }
    }

    companion object {
        fun intent(context: Context): Intent = Intent(context, BaitRecipeListActivity::class.java)
    }

    private class RecipeAdapter(
        private val items: List<BaitRecipeEntity>,
        private val onClick: (BaitRecipeEntity) -> Unit,
        private val onDelete: (BaitRecipeEntity) -> Unit
    ) : RecyclerView.Adapter<RecipeAdapter.VH>() {

        class VH(v: View) : RecyclerView.ViewHolder(v) {
            val title: TextView = v.findViewById(R.id.title)
            val body: TextView = v.findViewById(R.id.body)
            val delete: View = v.findViewById(R.id.btn_delete)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            VH(LayoutInflater.from(parent.context).inflate(R.layout.item_bait_recipe, parent, false))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = items[position]
            val ctx = holder.itemView.context
            // A recipe marked as having worked carries the tag after its name.
            holder.title.text = if (item.lastWorked) "${item.name} · ${ctx.getString(R.string.recipe_worked_tag)}" else item.name
            // Blank parts are left out, e.g. no sub bait gives "鲫鱼 · 商品饵".
            holder.body.text = listOf(item.targetFish, item.mainBait, item.subBait, item.tempZone)
                .filter { it.isNotBlank() }
                .joinToString(" · ")
            holder.itemView.setOnClickListener { onClick(item) }
            holder.delete.setOnClickListener { onDelete(item) }
        }

        override fun getItemCount(): Int = items.size
    }
}
