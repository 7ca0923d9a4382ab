/*
 * Offers two ways to replace a queued song: pick one from the full song list or from favorites.
 * Either choice first passes the queue entry to the queue handler, then asks the host to navigate
 * to the chosen screen, then dismisses the dialog. The handler and the host may both be null, and
 * then that step is skipped.
 */
package app.dialog4

import android.content.Context
import android.view.View
import android.view.Window
import app.artist.SongAllFragment
import app.catalog.FavoriteFragment
import app.song.SongQueue
import navigation.HostCallbacks
import callbacks.QueueHandler
import dialog2.CloseOnBroadcastDialog
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class QueueChangeDialog(context: Context, songQueue: SongQueue,
                        queueHandler: QueueHandler?, host: HostCallbacks?) : CloseOnBroadcastDialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_queue_change)
        // The handler receives the entry before navigation, so it already knows which entry is
        // being changed when the new screen opens.
        findViewById<View>(R.id.queue_change_catalog_container).setOnClickListener {
            queueHandler?.updateQueue(songQueue)
            host?.navigate(SongAllFragment(), true)
            dismiss()
        }
        findViewById<View>(R.id.queue_change_favorite_container).setOnClickListener {
            queueHandler?.updateQueue(songQueue)
            // This is the same sequence as the catalog option, but it opens the favorites screen
            // through its factory.
            host?.navigate(FavoriteFragment.newInstance(true), true)
            dismiss()
        }
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }
}
