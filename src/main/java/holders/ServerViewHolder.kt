/*
 * Binds one Console to a row of a server list, showing its name and IP and checking the radio
 * button when the row is selected. Selection also switches the name's font: the family named by
 * font_roboto_medium in bold when selected, and font_roboto_regular in normal style otherwise.
 * Taps are taken on the whole parent container rather than on the radio button itself. unbind
 * removes that listener, so the row no longer holds a reference to it.
 */
package holders

import android.graphics.Typeface
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.song.Console
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.itemContext

class ServerViewHolder(view: View) :
    RecyclerView.ViewHolder(view),
    Unbindable {

    private val containerView =
        itemView.findViewById<View>(R.id.parent_container)

    private val txtName =
        itemView.findViewById<TextView>(R.id.server_name_text)

    private val txtIp =
        itemView.findViewById<TextView>(R.id.server_ip_text)

    private val radio =
        itemView.findViewById<RadioButton>(R.id.radio_button)

    fun bind(
        item: Console,
        selected: Boolean,
        clickListener: View.OnClickListener
    ) {

        txtName.text = item.name
        txtIp.text = item.ip

        radio.isChecked = selected

        val font =
            itemContext.getString(
                if (selected) R.string.font_roboto_medium
                else R.string.font_roboto_regular
            )

        txtName.typeface =
            Typeface.create(font, if (selected) Typeface.BOLD else Typeface.NORMAL)

        containerView.setOnClickListener(clickListener)
    }

    override fun unbind() {
        containerView.setOnClickListener(null)
    }
}
