/*
 * Tests typing a console's address by hand. manualEntry puts the app on a Wi-Fi with no console,
 * opens the connect activity, taps the manual button and returns the four octet fields. connect
 * splits a dotted address across those fields and taps connect. One test reaches a running console
 * and expects the PIN screen and the address saved in preferences. The other aims where nothing
 * listens and expects the error screen.
 */
package connect

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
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

/** A console's address typed in by hand, octet by octet, by a guest with the catalogue loaded. */
@RunWith(RobolectricTestRunner::class)
class ManualConnectFragmentTest {

    /**
     * Set by manualEntry, so screen() and connect need it to have run first.
     */
    private lateinit var activity: FragmentActivity

    @Before
    fun boot() {
        AppHost.boot()
        AppHost.installCatalogue()
    }

    private fun screen() = AppHost.screen(activity)

    /** Opens manual entry from the connect screen (on a Wi-Fi without consoles); returns its four fields. */
    private fun manualEntry(): List<EditText> {
        AppHost.onWifi("127.255.255.254")
        activity = AppHost.start(Intent(RuntimeEnvironment.getApplication(), ConnectActivity::class.java)).get() as FragmentActivity
        activity.findViewById<View>(R.id.manual_button).performClick()
        AppHost.settle(500)
        return listOf(R.id.ip_enter_1, R.id.ip_enter_2, R.id.ip_enter_3, R.id.ip_enter_4).map { activity.findViewById(it) }
    }

    private fun connect(fields: List<EditText>, address: String) {
        // Part i goes to field i, so the address may have at most four dotted parts.
        address.split(".").forEachIndexed { i, octet -> fields[i].setText(octet) }
        activity.findViewById<View>(R.id.connect_button).performClick()
        AppHost.settle(1_500)
    }

    @Test
    fun typedAddressConnects() {
        val host = AppHost.console()
        val fields = manualEntry()
        // An octet above 255 is refused as it is typed.
        fields[0].setText("256")
        // The field holds nothing after 256 is typed, so connect then fills it with the real first
        // octet.
        assertEquals("", fields[0].text.toString())
        connect(fields, host)
        assertTrue(screen() is PinConnectFragment)
        // console() returns the address that was typed, and the app stores that same string.
        assertEquals(host, AppHost.prefs().getString("PREF_USER_DATA_7", null))
    }

    @Test
    fun addressWithoutAConsoleShowsTheErrorScreen() {
        connect(manualEntry(), "127.255.255.254")
        assertTrue(screen() is ErrorFragment)
    }
}
