/*
 * Shows a header item as a title and an optional subtitle. It has no listeners, so there is
 * nothing to unbind.
 */
package app.adapter2

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuItem2
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ViewBindingUtils

// ViewHolder для заголовков
class TitleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val titleText: TextView // Текст заголовка
    private val subtitleText: TextView // Текст подзаголовка

    // Загрузка элементов
    init {
        titleText = ViewBindingUtils.findItemView<View>(this, R.id.dev_title_text) as TextView
        subtitleText = ViewBindingUtils.findItemView<View>(this, R.id.dev_subtitle_text) as TextView
    }

    // Привязка
    fun bind(item: MenuItem2.HeaderItem) {
        titleText.text = item.getTitle()
        subtitleText.text = item.getSubtitle()
        // An empty subtitle uses GONE rather than INVISIBLE, so the view takes no space. For
        // example, "" hides the line and "Wi-Fi" shows it.
        subtitleText.visibility = if (item.getSubtitle().length == 0) View.GONE else View.VISIBLE
    }
}
