/*
 * Binds one numbered button in a table and derives its look from two flags. A selected button is
 * always disabled and gets the bg_table_selected background with white text. An unselected button
 * uses bg_table, with the default color when enabled and gray otherwise. All three colors are
 * resolved once, when the holder is created. For example, value 4, selected and enabled, gives the
 * text "4" on a disabled, white-text button.
 */
package holders

import android.graphics.Color
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat

class TableButtonViewHolder(view: View) :
    RecyclerView.ViewHolder(view),
    Unbindable {

    private val enabledColor = view.context.getColorCompat(R.color.colorDefault)
    private val disabledColor = view.context.getColorCompat(R.color.settingsGray)
    private val selectedColor = Color.WHITE

    private val button: Button =
        itemView.findViewById(R.id.table_button)

    fun bind(
        value: Int,
        isSelected: Boolean,
        isEnabled: Boolean,
        clickListener: View.OnClickListener
    ) {

        button.text = value.toString()
        // The listener below is attached in every case, but a disabled Button does not react to
        // taps.
        button.isEnabled = !isSelected && isEnabled

        val background =
            if (isSelected) R.drawable.bg_table_selected
            else R.drawable.bg_table

        val textColor = when {
            isSelected -> selectedColor
            isEnabled -> enabledColor
            else -> disabledColor
        }

        button.setBackgroundResource(background)
        button.setTextColor(textColor)
        button.setOnClickListener(clickListener)
    }

    override fun unbind() {
        button.setOnClickListener(null)
    }
}
