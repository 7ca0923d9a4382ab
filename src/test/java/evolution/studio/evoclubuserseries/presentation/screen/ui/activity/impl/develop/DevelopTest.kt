/*
 * Tests the developer screen, laid out 2000dp tall so every row is drawn. row() walks the view
 * tree for a TextView with exactly the given text and returns its parent. clip() reads the first
 * clipboard item, or null when nothing was copied. The tests check that a value row copies its
 * text and that a label tap with no value copies nothing. A file button must open
 * DevelopFileActivity showing the file's name and content.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop

import android.app.Activity
import android.content.ClipboardManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.settings.SettingsStore
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/** The developer screen's rows and the file screen that its file buttons open (on a screen tall enough for every row). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DevelopTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun boot() = AppHost.boot()

    private fun develop() = AppHost.start(DevelopActivity.newIntent(app)).get().also { AppHost.settle() }

    /** The row (or file button) that shows [text]. */
    private fun row(activity: Activity, text: String): View {
        // Depth-first: the first TextView whose text equals the target wins, and views that are
        // neither TextView nor ViewGroup give null.
        fun find(view: View): TextView? = when (view) {
            is TextView -> view.takeIf { it.text.toString() == text }
            is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
            else -> null
        }
        // !! fails the test when no view shows the text; the parent, not the TextView, is what
        // gets clicked.
        return find(activity.window.decorView)!!.parent as View
    }

    private fun clip() = app.getSystemService(ClipboardManager::class.java).primaryClip?.getItemAt(0)?.text?.toString()

    @Test
    fun rowsShowTheSettingsAndATapCopiesTheValue() {
        SettingsStore(app).deviceId = "session-42"
        val activity = develop()
        assertTrue(AppHost.visibleTexts(activity).containsAll(listOf("Token", "session-42", "Files")))
        row(activity, "session-42").performClick()
        assertEquals("session-42", clip())
    }

    @Test
    fun aTapOnAnEmptyValueCopiesNothing() {
        val activity = develop()
        // With no token stored, the Token row's value is empty, so tapping the label leaves the
        // clipboard empty.
        row(activity, "Token").performClick()
        assertNull(clip())
    }

    @Test
    fun aFileButtonOpensTheFile() {
        // The file is written before the screen opens, so the screen lists a button for it.
        File(app.filesDir, "black_list.txt").writeText("101\n202")
        row(develop(), "black_list.txt").performClick()
        val file = AppHost.start(AppHost.awaitNextActivity()!!).get().also { AppHost.settle() }
        assertEquals(DevelopFileActivity::class.java, file.javaClass)
        assertTrue(AppHost.visibleTexts(file).containsAll(listOf("black_list.txt", "101\n202")))
    }
}
