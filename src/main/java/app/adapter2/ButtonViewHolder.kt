/*
 * Shows a button menu item in a list row and forwards its clicks to a ButtonCallback. The views
 * are looked up once at creation. bind sets the label from getKey() and installs listeners that
 * capture the item and the callback. unbind removes both listeners.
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

// ViewHolder для кнопок
class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), Unbindable {
    private val clickContainer: ViewGroup // Контейнер
    private val buttonText: TextView // Текст кнопки

    // Загрузка элементов
    init {
        // Both lookups run once per holder, and a view of another type makes the cast throw when
        // the holder is created.
        clickContainer = ViewBindingUtils.findItemView<View>(this, R.id.dev_click_container) as ViewGroup
        buttonText = ViewBindingUtils.findItemView<View>(this, R.id.dev_button_text) as TextView
    }

    // Привязка
    fun bind(
        item: MenuItem2.ButtonItem,
        callback: ButtonCallback
    ) {
        // Each bind replaces the previous click listener, so the callback always receives the item
        // bound most recently.
        clickContainer.setOnClickListener { view: View? ->
            callback.onButtonClick(
                item
            )
        }
        if (item.getValue()) {
            clickContainer.setOnLongClickListener { view: View? ->
                callback.onButtonLongClick(item)
                // Returning true consumes the long press, so no ordinary click follows it.
                true
            }
        }
        buttonText.text = item.getKey()
    }

    // Очистка слушателей
    override fun unbind() {
        clickContainer.setOnClickListener(null)
        clickContainer.setOnLongClickListener(null)
    }

    // Интерфейс обратных вызовов для кнопки
    interface ButtonCallback {
        fun onButtonClick(item: MenuItem2.ButtonItem)
        fun onButtonLongClick(item: MenuItem2.ButtonItem)
    }
}
