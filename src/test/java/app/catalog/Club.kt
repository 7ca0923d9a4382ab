package app.catalog

import android.content.Intent
import android.view.View
import android.widget.Button
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.song.current.SongCard
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.net.Socket
import java.security.cert.X509Certificate
import javax.net.ssl.SSLContext
import javax.net.ssl.X509TrustManager
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment

/**
 * Main seated at a table of a console stand-in of its own ([name]), as a guest gets there: the connect
 * screen lists the console on the Wi-Fi, a table is chosen, and Main (after the catalogue download)
 * joins it again on start.
 */
object Club {

    fun seat(name: String, table: Int, vararg consoleArgs: String): MainActivity {
        val main = AppHost.installCatalogue()
        AppHost.console("--pin", "", "--name", name, *consoleArgs)
        val connect = AppHost.start(Intent(RuntimeEnvironment.getApplication(), ConnectActivity::class.java))
        val activity = connect.get() as FragmentActivity
        fun <T : View> find(id: Int): T = SongCard.await { AppHost.screen(activity)?.view?.findViewById<T>(id) }
        SongCard.await { find<RecyclerView>(R.id.system_recycler).getChildAt(0) }.performClick()
        find<Button>(R.id.start_button).performClick()
        SongCard.await { find<RecyclerView>(R.id.choose_table_recycler).getChildAt(table - 1) }.findViewById<Button>(R.id.table_button).performClick()
        find<Button>(R.id.start_button).performClick()
        find<Button>(R.id.done_button).performClick()
        connect.pause().stop().destroy()
        val home = AppHost.start(main).get() as MainActivity
        // Main joins the table again (is_authorization_required, set_info, get_queue_data) after a second.
        AppHost.settle(4_000)
        return home
    }

    /** Another guest's device on the console's link, seated at [table]. */
    class Guest(host: String, val table: Int) {
        private val trustAll = object : X509TrustManager {
            override fun checkClientTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun checkServerTrusted(chain: Array<X509Certificate>, type: String) {}
            override fun getAcceptedIssuers() = arrayOf<X509Certificate>()
        }
        private val socket: Socket = SSLContext.getInstance("TLS").apply { init(null, arrayOf(trustAll), null) }
            .socketFactory.createSocket(host, 27021).apply { soTimeout = 15_000 }
        private val reader = socket.getInputStream().bufferedReader()

        init {
            send("set_info", JSONObject().put("table", table))
            read()
        }

        fun send(method: String, params: JSONObject) {
            val request = JSONObject().put("method", method).put("id", "guest~$method").put("udid", "guest$table").put("params", params)
            socket.getOutputStream().apply { write(request.toString().toByteArray()); flush() }
        }

        fun say(to: Int, text: String) = send("send_message", JSONObject().put("from", "$table").put("to", "$to").put("text", text))

        fun read(): JSONObject = JSONObject(reader.readLine())

        /** Sends [method] and returns its answer, passing over the pushes before it. */
        fun call(method: String, params: JSONObject): JSONObject {
            send(method, params)
            return generateSequence { read() }.first { it.optString("id").endsWith(method) }
        }
    }

    /** Opens a drawer item as the guest does: the screen changes once the drawer has closed. */
    fun menu(main: MainActivity, item: Int) {
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(item, 0)
        drawer.closeDrawer(GravityCompat.START, false)
        AppHost.settle()
    }
}
