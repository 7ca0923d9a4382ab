/*
 * Binds one row of a language picker, where a null language stands for the "select all" row. The
 * checkbox is synced to the caller's isChecked state and tinted by check state. Tapping anywhere
 * on the row toggles the box and reports the new state. unbind removes that handler.
 */
package app.ui.song

import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView
import app.song.Language
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.getColorCompat

class LanguageViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    /**
     * Android picks the first matching state set. A checked box gets check_box_select, and the
     * empty set matches every other state, giving text_main.
     */
    private val checkColors = ColorStateList(
        arrayOf(
            intArrayOf(android.R.attr.state_checked),
            intArrayOf()
        ),
        intArrayOf(
            view.context.getColorCompat(R.color.check_box_select),
            view.context.getColorCompat(R.color.text_main)
        )
    )

    private val container: View = itemView.findViewById(R.id.language_parent_container)
    private val nameText: TextView = itemView.findViewById(R.id.language_name_text)
    private val checkBox: AppCompatCheckBox = itemView.findViewById(R.id.language_check)
    private val divider: View = itemView.findViewById(R.id.language_divider)

    fun bind(
        language: Language?,
        isChecked: Boolean,
        last: Boolean,
        checkedListener: OnLanguageCheckedListener
    ) {
        val enabled = checkBox.isEnabled

        // toggle runs only when the recycled checkbox disagrees with isChecked, so the displayed
        // state always ends equal to the argument.
        if (isChecked != checkBox.isChecked)
            checkBox.toggle()

        CompoundButtonCompat.setButtonTintList(checkBox, checkColors)

        // The last row keeps its divider's space but hides the line.
        divider.visibility = if (last) View.INVISIBLE else View.VISIBLE

        // The select-all row uses 14sp and colorDefault, while language rows use 16sp and
        // text_main. Both branches set size and color, so recycled rows never keep the other
        // style.
        if (language == null) {
            // "Select All" item
            with(nameText) {
                text = itemView.context.getString(R.string.select_all_languages)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                setTextColor(itemView.context.getColorCompat(R.color.colorDefault))
            }
        } else {
            // language option item
            with(nameText) {
                text = language.name
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                setTextColor(itemView.context.getColorCompat(R.color.text_main))
            }
        }

        // The listener receives the state after the toggle. For example, an unchecked box reports
        // true. The next bind resets the box to whatever isChecked the caller then passes.
        container.setOnClickListener {
            checkBox.toggle()
            checkedListener.onCheckedChanged(checkBox.isChecked)
        }
    }

    override fun unbind() {
        container.setOnClickListener(null)
    }

    interface OnLanguageCheckedListener {
        fun onCheckedChanged(checked: Boolean)
    }

}
