/*
 * Wraps a ClubViewHolder built on this row's itemView and forwards bind and unbind to it, so the
 * row shows a ShopDetailItem's club info.
 */
package app.club.ui

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.club.view.ClubViewHolder
import app.ui.song.Unbindable
import model.item.ShopDetailItem

class ClubInfoViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {

    private val clubInfoViewHolder: ClubViewHolder = ClubViewHolder(itemView)

    fun bind(item: ShopDetailItem) {
        clubInfoViewHolder.bind(item)
    }

    override fun unbind() {
        clubInfoViewHolder.unbind()
    }

}
