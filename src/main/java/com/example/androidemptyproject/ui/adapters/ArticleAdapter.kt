/*
 * Binds a list of Article entries into RecyclerView rows, using a grid or list layout chosen once
 * at construction. Each row gets read and verified badges based on id sets the caller supplies.
 * Both submit and updateProgressStates replace that state wholesale and redraw every row, and
 * tapping a row passes its Article to onClick.
 */
package com.example.androidemptyproject.ui.adapters

import android.graphics.BitmapFactory
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.example.androidemptyproject.R
import com.example.androidemptyproject.encyclopedia.Article

class ArticleAdapter(
    private var items: List<Article>,
    private val gridMode: Boolean = false,
    private val onClick: (Article) -> Unit,
) : RecyclerView.Adapter<ArticleAdapter.VH>() {

    private var readIds: Set<String> = emptySet()
    private var verifiedIds: Set<String> = emptySet()

    fun submit(list: List<Article>) {
        items = list
        notifyDataSetChanged()
    }

    fun updateProgressStates(read: Set<String>, verified: Set<String>) {
        readIds = read
        verifiedIds = verified
        notifyDataSetChanged()
    }

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val cover: ImageView = v.findViewById(R.id.cover)
        val title: TextView = v.findViewById(R.id.title)
        val summary: TextView = v.findViewById(R.id.summary)
        val badgeRow: View = v.findViewById(R.id.badge_row)
        val badgeRead: TextView = v.findViewById(R.id.badge_read)
        val badgeVerified: TextView = v.findViewById(R.id.badge_verified)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        // gridMode is fixed for the adapter's lifetime, so every holder uses the same layout and a
        // single view type.
        val layout = if (gridMode) R.layout.item_article_grid else R.layout.item_article
        val v = LayoutInflater.from(parent.context).inflate(layout, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val article = items[position]
        holder.title.text = article.title
        holder.summary.text = article.summary
        val isRead = readIds.contains(article.id)
        val isVerified = verifiedIds.contains(article.id)
        holder.badgeRead.visibility = if (isRead) View.VISIBLE else View.GONE
        holder.badgeVerified.visibility = if (isVerified) View.VISIBLE else View.GONE
        // The row is hidden only when neither badge shows. For example, read but not verified
        // leaves the row and the read badge visible and the verified badge gone.
        holder.badgeRow.visibility = if (isRead || isVerified) View.VISIBLE else View.GONE
        val ctx = holder.itemView.context
        // 封面从 assets 加载，失败时清空 / Cover loaded from assets; a failure clears it.
        runCatching {
            ctx.assets.open(article.cover).use {
                holder.cover.setImageBitmap(BitmapFactory.decodeStream(it))
            }
        }.onFailure { holder.cover.setImageDrawable(null) }
        holder.itemView.setOnClickListener { onClick(article) }
    }

    override fun getItemCount() = items.size
}
