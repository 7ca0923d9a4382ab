/*
 * Builds a title-less dialog that shows one queued song's details. These are the cover, the
 * back-vocal mark, the format icon, the code, the name, the artist and the tempo and key shifts.
 * The cancel row dismisses the dialog. The favorite, change, delete and artist views are exposed
 * as properties, so the caller can attach its own click handling after construction.
 */
package app.dialog4

import android.content.Context
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import app.song.SongQueue
import com.squareup.picasso.Picasso
import dialog2.CloseOnBroadcastDialog
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver
import evolution.studio.evoclubuserseries.presentation.view.RoundImageView

class QueueAboutDialog(context: Context, songQueue: SongQueue) : CloseOnBroadcastDialog(context) {

    /**
     * The text shows remove-from-favorites or add-to-favorites depending on song.isSelected. The
     * caller handles the tap.
     */
    val favoriteView: TextView
    /**
     * No listeners are set here. changeContainer, deleteContainer and artistContainer are left for
     * the code that creates the dialog.
     */
    val changeContainer: View
    val deleteContainer: View
    val artistContainer: View

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_queue_about)
        val song = songQueue.song
        val queueImage = findViewById<RoundImageView>(R.id.queue_image)
        // With no small photo URL, the placeholder drawable itself is loaded, so the image is
        // never left empty.
        if (song.photo.small.isEmpty()) {
            Picasso.get().load(R.drawable.img_holder_list_medium)
                .placeholder(R.drawable.img_holder_list_medium).error(R.drawable.img_holder_list_medium).into(queueImage)
        } else {
            Picasso.get().load(song.photo.small)
                .placeholder(R.drawable.img_holder_list_medium).error(R.drawable.img_holder_list_medium).into(queueImage)
        }
        // INVISIBLE rather than GONE keeps the icon's space, so the row layout stays the same with
        // or without back vocal.
        findViewById<View>(R.id.queue_vocal_image).visibility = if (songQueue.isBackVocal) View.VISIBLE else View.INVISIBLE
        val queueOrderImg: ImageView = findViewById(R.id.queue_format_image)
        queueOrderImg.setImageResource(songQueue.type.imgId)
        findViewById<TextView>(R.id.queue_id_text).text = songQueue.code.toString()

        favoriteView = findViewById(R.id.queue_favorite_container)
        favoriteView.setText(if (song.isSelected) R.string.order_del_favor else R.string.order_add_favor)

        findViewById<TextView>(R.id.queue_name_text).text = song.name
        findViewById<TextView>(R.id.queue_artist_text).text = song.artistName
        val temp = songQueue.temp
        val oldTemp = songQueue.oldTemp
        // Each tempo step counts as 2%. For example, oldTemp 120 with temp 3 gives "120 (+6%)",
        // and temp -2 gives "120 (-4%)", since a negative number carries its own minus. temp 0
        // gives just "120".
        val tempString = if (temp != 0) "$oldTemp (${if(temp > 0) "+" else ""}${temp*2}%)" else "$oldTemp"
        // The resource string is used as a format pattern, and tempString is filled into its
        // placeholder.
        findViewById<TextView>(R.id.queue_temp_text).text = context.getString(R.string.order_temp).format(tempString)
        val tone = songQueue.tone
        val oldTone = songQueue.oldTone
        // Unlike tempo, the tone shift is shown unscaled. For example, tone 2 appends " (+2)"
        // after oldTone, and tone 0 shows oldTone alone.
        val toneString = if (tone != 0) "$oldTone (${if (tone > 0) "+" else ""}${tone})" else "$oldTone"
        findViewById<TextView>(R.id.queue_tone_text).text = context.getString(R.string.order_tone).format(toneString)

        findViewById<View>(R.id.queue_cancel_container).setOnClickListener{
            dismiss()
        }

        changeContainer = findViewById(R.id.queue_change_container)
        deleteContainer = findViewById(R.id.queue_delete_container)
        artistContainer = findViewById(R.id.queue_artist_container)
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }
}
