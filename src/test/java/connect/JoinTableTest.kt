/*
 * Drives the connect flow under Robolectric. A console is set up through AppHost with PIN, table
 * and seat options, and the connect screen lists it. The guest picks it, answers the PIN screen
 * when there is one, then picks a table. The helpers must run in order: pickConsole, then enterPin
 * when a PIN is set, then chooseTable. This is because each one reads views from the fragment that
 * AppHost.screen reports at call time. boot installs the catalogue first and keeps Main's launch
 * intent, which the last test starts once the connect activity is torn down.
 */
package connect

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController

/** Joining the console found on the Wi-Fi, its PIN and a table; then leaving it. */
@RunWith(RobolectricTestRunner::class)
class JoinTableTest {

    /**
     * Set only by pickConsole, so activity and screen() throw an uninitialised-property error
     * until a test has called it.
     */
    private lateinit var connect: ActivityController<*>
    /**
     * Main's launch intent as installCatalogue returns it; only the last test uses it, to reopen
     * Main after leaving the connect flow.
     */
    private lateinit var main: Intent

    /**
     * A getter, so it reads the controller's activity at each use rather than once at
     * construction, when connect is not yet set.
     */
    private val activity get() = connect.get() as FragmentActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() {
        AppHost.boot()
        main = AppHost.installCatalogue()
    }

    /**
     * The !! fails the test at once when no fragment is current, instead of letting a later view
     * lookup fail with a less telling error.
     */
    private fun screen(): Fragment = AppHost.screen(activity)!!

    /**
     * Searches the current fragment's view, not the whole activity, so start_button, which the
     * connect, PIN and table screens all use, resolves to the one now showing.
     */
    private fun <T : View> find(id: Int): T = screen().requireView().findViewById(id)

    /** The connect screen (as the queue's connect button opens it), connecting to the console it lists. */
    private fun pickConsole() {
        connect = AppHost.start(Intent(app, ConnectActivity::class.java))
        AppHost.settle(2_000)
        // The row at index 0 is taken, which is the console this test set up just before.
        find<RecyclerView>(R.id.system_recycler).getChildAt(0).performClick()
        find<Button>(R.id.start_button).performClick()
        AppHost.settle(1_500)
    }

    /**
     * Waiting is left to the caller: the wrong-PIN test awaits a dialog, the right-PIN one settles
     * before reading the tables.
     */
    private fun enterPin(pin: String) {
        find<EditText>(R.id.pin_entry).setText(pin)
        find<Button>(R.id.start_button).performClick()
    }

    /** Picks a table in the chooser and starts; returns the screen that follows. */
    private fun chooseTable(table: Int): Fragment {
        // table is one-based: chooseTable(5) clicks the child at index 4 and its table button,
        // then start.
        find<RecyclerView>(R.id.choose_table_recycler).getChildAt(table - 1).findViewById<Button>(R.id.table_button).performClick()
        find<Button>(R.id.start_button).performClick()
        AppHost.settle(1_000)
        return screen()
    }

    @Test
    fun wrongPinIsRefusedThenTheRightOneLeadsToTheTables() {
        // Options go in as flag and value strings; here the only PIN the console accepts is 4321.
        AppHost.console("--pin", "4321", "--tables", "6")
        pickConsole()
        enterPin("1111")
        // A refused PIN shows the order_pin_now dialog and empties the field, so the retry below
        // types into a blank entry.
        assertEquals(app.getString(R.string.order_pin_now), AppHost.message(AppHost.awaitDialog()))
        assertEquals("", find<EditText>(R.id.pin_entry).text.toString())
        enterPin("4321")
        AppHost.settle(1_000)
        val grid = find<RecyclerView>(R.id.choose_table_recycler)
        // Six tables, padded to whole rows of four; only the console's six can be chosen.
        assertEquals(8, grid.adapter!!.itemCount)
        // Indices 5 and 6 are table 6 and the first padding cell: the last real table is enabled,
        // the filler after it is not.
        assertEquals(listOf(true, false), listOf(5, 6).map { grid.getChildAt(it).findViewById<Button>(R.id.table_button).isEnabled })
        // Table 5 leads to DoneFragment, whose table button shows the number picked; its done
        // button finishes the connect activity.
        val done = chooseTable(5)
        assertTrue(done is DoneFragment)
        assertEquals("5", find<Button>(R.id.table_button).text.toString())
        find<Button>(R.id.done_button).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fullTableShowsTheOvercrowdedDialog() {
        // An empty PIN skips the PIN screen and zero seats leaves no room, so the chosen table
        // yields the overcrowded dialog instead of the done screen.
        AppHost.console("--pin", "", "--seats", "0")
        pickConsole()
        chooseTable(2)
        assertEquals(app.getString(R.string.order_overcrowded), AppHost.message(AppHost.awaitDialog()))
    }

    @Test
    fun joinedTableShowsInMainAndTheTableScreenLeavesIt() {
        // A console without a PIN goes straight to the tables.
        AppHost.console("--pin", "")
        pickConsole()
        chooseTable(3)
        find<Button>(R.id.done_button).performClick()
        // Pause, stop and destroy run in lifecycle order, so the connect activity is gone before
        // Main starts.
        connect.pause().stop().destroy()
        // Back in Main, which keeps the link to the console and shows the table in the drawer's header.
        val home = AppHost.start(main).get() as MainActivity
        AppHost.settle(6_000)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.avatar_table_container).visibility)
        assertEquals("3", home.findViewById<TextView>(R.id.avatar_table_text).text.toString())
        // Tapping the table badge opens TableFragment, which shows the guest's name and the table
        // number.
        home.findViewById<View>(R.id.avatar_table_container).performClick()
        AppHost.settle(1_000)
        assertTrue(AppHost.screen(home) is TableFragment)
        assertEquals(listOf("Guest", "3"), listOf(R.id.profile_name_text, R.id.table_button).map { home.findViewById<TextView>(it).text.toString() })
        // Cancel leaves the table: the next activity is the connect screen and PREF_USER_DATA_18
        // is 0; the default of -1 makes a missing key fail the check.
        home.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals(ConnectActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
        assertEquals(0, AppHost.prefs().getInt("PREF_USER_DATA_18", -1))
    }
}
