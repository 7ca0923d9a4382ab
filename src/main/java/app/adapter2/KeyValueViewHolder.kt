/*
 * Shows a menu item with a key and a value in a list row and forwards its clicks to a
 * KeyValueCallback. The three views are found once at creation. bind copies getKey() and
 * getValue() into the two texts, adds a click listener every time, and adds a long-click listener
 * only when isChecked() is true. unbind removes both listeners.
 */
package app.adapter2

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.menu.MenuItem2
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.ViewBindingUtils

// ViewHolder для пар Key-Value
class KeyValueViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable {
    private val clickContainer: ViewGroup // Контейнер
    private val keyText: TextView // Текст ключа
    private val valueText: TextView // Текст значения

    // Загрузка элементов
    init {
        // The casts fail at creation if a layout id refers to a view of another type.
        clickContainer = ViewBindingUtils.findItemView<View>(this, R.id.dev_click_container) as ViewGroup
        keyText = ViewBindingUtils.findItemView<View>(this, R.id.dev_key_text) as TextView
        valueText = ViewBindingUtils.findItemView<View>(this, R.id.dev_key_value_text) as TextView
    }

    // Привязка пар
    fun bind(
        item: MenuItem2.KeyItem,
        callback: KeyValueCallback
    ) {
        clickContainer.setOnClickListener { view: View? ->
            callback.onItemClick(
                item
            )
        }
        // The long-click listener is added only for checked items, so onItemLongClick fires for
        // these alone.
        if (item.isChecked()) {
            clickContainer.setOnLongClickListener { view: View? ->
                callback.onItemLongClick(item)
                // Returning true consumes the long press, so the plain click does not also fire.
                true
            }
        }
        keyText.text = item.getKey()
        valueText.text = item.getValue()
    }

    // Очистка слушателей
    override fun unbind() {
        clickContainer.setOnClickListener(null)
        clickContainer.setOnLongClickListener(null)
    }

    // Интерфейс обратных вызовов
    interface KeyValueCallback {
        fun onItemClick(item: MenuItem2.KeyItem)
        fun onItemLongClick(item: MenuItem2.KeyItem)
    }
}
