/*
 * Opens song dialogs on the given FragmentManager. One shows a song link's details, and the other
 * edits tempo and tone offsets for one entry of a song's info list. Both attach the caller's
 * dismiss listener before show and do not dismiss an existing dialog first.
 */
package app.dialog

import android.content.DialogInterface
import androidx.fragment.app.FragmentManager
import app.song.SongDetails
import app.song.SongInfo
import app.song.SongLink

class SongDialogLauncher(
    private val fragmentManager: FragmentManager
) {

    fun showSongLinkDialog(songLink: SongLink, index: Int, dismissListener: DialogInterface.OnDismissListener) {
        val songInfo = SongInfoDialog()
        songInfo.apply {
            setSong(songLink.songDetails)
            setIndex(index)
            setOnDismissListener(dismissListener)
            show(this@SongDialogLauncher.fragmentManager, SongInfoDialog::class.java.simpleName)
        }
    }

    fun showTempToneDialog(songDetails: SongDetails,
                           tempOffset: Int,
                           toneOffset: Int,
                           index: Int,
                           tempToneListener: TempToneDialog.SaveListener,
                           dismissListener: DialogInterface.OnDismissListener) {
        // An index at or past the end uses EmptySongInfo instead of a list entry: with two
        // entries, index 2 falls back.
        val songInfo = if((index < songDetails.songInfoList.size)) songDetails.songInfoList[index] else SongInfo.EmptySongInfo()
        TempToneDialog.Builder()
            .setCallback(tempToneListener)
            .setItem(songDetails.song.id, songInfo)
            .setOffsets(tempOffset, toneOffset)
            .build()
            .apply {
                setOnDismissListener(dismissListener)
                show(this@SongDialogLauncher.fragmentManager, TempToneDialog::class.java.simpleName)
            }
    }

}
