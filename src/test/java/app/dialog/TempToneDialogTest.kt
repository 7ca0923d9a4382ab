/*
 * Opens a song card, drives its tempo/key dialog and reads the two offset texts back. openDialog
 * waits for the dialog fragment to show, and close taps a button and then waits until the fragment
 * is gone, so no step starts with a dialog left over. Stored values are checked by leaving the
 * card and opening it again.
 */
package app.dialog

import android.view.View
import android.widget.TextView
import app.song.current.CurrentSongFragment
import app.song.current.SongCard
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The song card's tempo/key dialog, saved per key version of the song. */
@RunWith(RobolectricTestRunner::class)
class TempToneDialogTest {

    @Before
    fun boot() = AppHost.boot()

    /** Taps the card's tempo/key button; returns the dialog once it shows. */
    private fun openDialog(card: CurrentSongFragment): View {
        SongCard.header(card)!!.findViewById<View>(R.id.song_header_temp_button).performClick()
        return SongCard.await { (card.childFragmentManager.findFragmentByTag("TempToneDialog") as? TempToneDialog)?.takeIf { it.dialog?.isShowing == true }?.view }
    }

    /** The tempo and key offsets the dialog shows. */
    private fun offsets(dialog: View) =
        listOf(R.id.temp_value_text, R.id.tone_value_text).map { dialog.findViewById<TextView>(it).text.toString() }

    private fun close(card: CurrentSongFragment, dialog: View, button: Int) {
        dialog.findViewById<View>(button).performClick()
        // let { null } ?: true yields true only once no fragment carries the tag, which ends the
        // await.
        SongCard.await { card.childFragmentManager.findFragmentByTag("TempToneDialog")?.let { null } ?: true }
    }

    @Test
    fun savedTempoAndKeyBelongToTheChosenKeyVersionAndStayOnTheDevice() {
        val main = SongCard.main()
        var card = SongCard.open(main, "Harbour Lights")
        var dialog = openDialog(card)
        assertEquals(listOf("0%", "0"), offsets(dialog))
        // Two tempo steps show +4%, so one step is 2%; one key step down shows -1.
        repeat(2) { dialog.findViewById<View>(R.id.temp_plus_image).performClick() }
        dialog.findViewById<View>(R.id.tone_minus_image).performClick()
        assertEquals(listOf("+4%", "-1"), offsets(dialog))
        close(card, dialog, R.id.save_button)

        // The card opened again reads them back from the device, for the first key version (10010) only.
        main.onBackPressed()
        AppHost.settle(500)
        card = SongCard.open(main, "Harbour Lights")
        dialog = openDialog(card)
        assertEquals(listOf("+4%", "-1"), offsets(dialog))
        close(card, dialog, R.id.cancel_button)
        val keys = SongCard.header(card)!!.findViewById<android.view.ViewGroup>(R.id.song_header_tone_container)
        // The key button at index 2 selects another key version, whose offsets are still zero.
        keys.getChildAt(2).performClick()
        assertEquals(listOf("0%", "0"), offsets(openDialog(card)))
    }

    @Test
    fun offsetsStopAtSixStepsEitherWay() {
        val card = SongCard.open(SongCard.main(), "Harbour Lights")
        val dialog = openDialog(card)
        repeat(8) { dialog.findViewById<View>(R.id.temp_plus_image).performClick() }
        repeat(8) { dialog.findViewById<View>(R.id.tone_minus_image).performClick() }
        // Eight taps each way stop at six steps: 6 × 2% = +12% for tempo and -6 for key.
        assertEquals(listOf("+12%", "-6"), offsets(dialog))
    }
}
