/*
 * Binds one update row of a RecyclerView. The constructor resolves resources and views once, and
 * bind fills the image, the month-and-flag title, the code and the song count, then attaches a
 * click listener. Unbind detaches that listener so a recycled view keeps no reference to the old
 * item.
 */
package app.ui.holder

import android.content.res.Resources
import android.content.res.TypedArray
import android.util.SparseIntArray
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import listener.CollectionClickListener
import app.ui.song.Unbindable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow

/**
 * ViewHolder for an update item in the updates list.
 */
class UpdateViewHolder(view: View) : RecyclerView.ViewHolder(view), Unbindable {
    private val resources: Resources
    private val imageIds: TypedArray
    private val monthNames: Array<String>
    private val parentContainer: View
    private val backgroundImage: ImageView
    private val numberText: TextView
    private val countText: TextView
    private val songText: TextView
    private val titleText: TextView


    init {
        resources = view.resources
        imageIds = resources.obtainTypedArray(R.array.update_images)
        monthNames = resources.getStringArray(R.array.months)
        parentContainer = itemView.findViewById(R.id.parent_container)
        backgroundImage = itemView.findViewById(R.id.update_background_image)
        numberText = itemView.findViewById(R.id.update_number_text)
        titleText = itemView.findViewById(R.id.update_text)
        countText = itemView.findViewById(R.id.update_count_text)
        songText = itemView.findViewById(R.id.update_song_text)
    }

    private fun bindUpdateInfo(item: ListRow.ItemRow, height: SparseIntArray) {
        var imageIndex = 0
        val itemNumber = item.positionInSection
        // Positions at or beyond the array length use index 0; otherwise the index counts back
        // from the end by height.get(flag). Example: 12 images, a height of 3 and position 1 give
        // 12 - 3 + 1 = 10.
        if (itemNumber < imageIds.length()) {
            imageIndex = imageIds.length() - height.get(item.flag) + itemNumber
        }
        // img_update_11 is used when the entry at that index holds no resource id.
        val imageId = imageIds.getResourceId(imageIndex, R.drawable.img_update_11)
        backgroundImage.setImageResource(imageId)
        // item.total is taken as a 1-based month: 3 selects monthNames[2], followed by a space and
        // item.flag.
        val title = (monthNames[item.total - 1] + " " + item.flag)
        titleText.text = title
        numberText.text = resources.getString(R.string.update_number, item.code)
        countText.text = "" + item.quantity
        // The plural form is chosen by the same quantity shown in countText.
        songText.text = resources.getQuantityString(R.plurals.songs, item.quantity)
    }

    fun bind(item: ListRow.ItemRow, updateInfo: SparseIntArray, clickListener: CollectionClickListener<ListRow.ItemRow>) {
        bindUpdateInfo(item, updateInfo)
        parentContainer.setOnClickListener { clickListener.onItemClick(item) }
    }

    override fun unbind() {
        parentContainer.setOnClickListener(null)
    }
}
