/*
 * Displays a mixed list of ListItem entries in a RecyclerView, with one of three row layouts per
 * item type. getItemViewType passes each item's ItemType ordinal to onCreateViewHolder, which maps
 * it back through ItemType.values() to choose the layout and view holder. onBindViewHolder then
 * fills table and soundman rows with the two labels and the shared click callback. Both labels
 * must be set through their setters before rows are bound. Title rows are never bound.
 */
package app.chatadapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.adapter3.ListAdapter
import chat.viewholder.ChatEmptyViewHolder
import chat.viewholder.ChatSoundmanViewHolder
import chat.viewholder.ChatTableViewHolder
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.inflateLayout
import evolution.studio.evoclubuserseries.data.model.`object`.ListItem

class ChatItemAdapter(
    private val callback: ItemClickListener
) : ListAdapter<ListItem, RecyclerView.ViewHolder>() {

    /**
     * firstLabel is only used for table rows (as tableFrom), while secondLabel goes to both table
     * and soundman rows as tableTo.
     */
    private var firstLabel: String? = null
    private var secondLabel: String? = null

    fun setFirstLabel(label: String?) {
        firstLabel = label
    }

    fun setSecondLabel(label: String?) {
        secondLabel = label
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // The ordinal round-trips through onCreateViewHolder, which indexes ItemType.values() with
        // it, so both sides always agree even if the enum constants are reordered.
        return items[position].type.ordinal
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Until both setters have received non-null values, no row of any type is bound.
        val label1 = firstLabel ?: return
        val label2 = secondLabel ?: return
        // getOrNull skips a position that is no longer inside the current list instead of
        // throwing.
        val item = items.getOrNull(position) ?: return
        when (item) {
            is ListItem.TitleItem -> {
                // Title rows use ChatEmptyViewHolder and take no data.
                return
            }
            is ListItem.TableItem -> {
                // Binding happens only when the holder is the matching class; any other holder is
                // left untouched.
                when (holder) {
                    is ChatTableViewHolder -> {
                        holder.bind(
                            item = item,
                            tableFrom = label1,
                            tableTo = label2,
                            callback = callback
                        )
                    }
                }
            }
            is ListItem.SoundmanItem -> {
                when (holder) {
                    is ChatSoundmanViewHolder -> {
                        holder.bind(
                            item = item,
                            tableTo = label2,
                            callback = callback
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType only comes from getItemViewType, so it is always a valid ordinal here.
        val type = ListItem.ItemType.values()[viewType]
        return when(type) {
            ListItem.ItemType.TITLE -> {
                val view = parent.inflateLayout(R.layout.item_chat_title)
                ChatEmptyViewHolder(view)
            }
            ListItem.ItemType.TABLE -> {
                val view = parent.inflateLayout(R.layout.item_chat_table)
                ChatTableViewHolder(view)
            }
            ListItem.ItemType.SOUNDMAN -> {
                val view = parent.inflateLayout(R.layout.item_chat_soundman)
                ChatSoundmanViewHolder(view)
            }
        }
    }

    /**
     * The callback instance is passed unchanged into every table and soundman holder.
     */
    interface ItemClickListener {

        fun onItemClicked(codeName: String)

    }
}
