/*
 * Tests the connect screen's Wi-Fi search for consoles. One test starts a console on the host and
 * expects it in the list with its name and address. The other puts the device on Wi-Fi with no
 * console answering and expects the error screen.
 */
package connect

import android.content.Intent
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The connect screen (opened from the queue's connect button) searches the Wi-Fi for consoles. */
@RunWith(RobolectricTestRunner::class)
class ConnectFragmentTest {

    @Before
    fun boot() = AppHost.boot()

    /** The connect screen as the queue's connect button opens it. */
    private fun connectScreen() =
        AppHost.start(Intent(RuntimeEnvironment.getApplication(), ConnectActivity::class.java)).get() as FragmentActivity

    @Test
    fun discoveryListsTheConsole() {
        // Starts a console named "Stage console"; the returned value is the address the row should
        // show.
        val host = AppHost.console("--name", "Stage console")
        // Two seconds of settling give the search time to find the console before the list is
        // read.
        val list = connectScreen().also { AppHost.settle(2_000) }.findViewById<RecyclerView>(R.id.system_recycler)
        assertEquals(1, list.adapter!!.itemCount)
        val row = list.getChildAt(0)
        // The row's name and address texts are read in that order and compared together.
        assertEquals(listOf("Stage console", host), listOf(R.id.server_name_text, R.id.server_ip_text).map { row.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun noAnswerShowsTheErrorScreen() {
        // The device gets a Wi-Fi address where no console was started, so the search gets no
        // answer.
        AppHost.onWifi("127.255.255.254")
        val activity = connectScreen()
        // Seven seconds of settling pass before the test expects the error screen.
        AppHost.settle(7_000)
        assertTrue(AppHost.screen(activity) is ErrorFragment)
    }
}
