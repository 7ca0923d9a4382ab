package choose.club

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import host.AppHost
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The club screens as a guest reaches them: Main after the catalogue load, then the drawer's club item. */
object ClubHost {

    private val app get() = RuntimeEnvironment.getApplication()

    /** Runs the main looper frame by frame (clock advanced, window drawn), so that animations run to their end. */
    fun frames(activity: Activity, ms: Long = 1_500) {
        val root = activity.window.decorView
        val canvas = Canvas(Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888))
        repeat((ms / 16).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            root.draw(canvas)
            Thread.sleep(2)
        }
    }

    /** Lets background answers arrive, then lets the screens animate. */
    fun settle(activity: Activity) {
        AppHost.settle(1_500)
        frames(activity)
    }

    /** Location allowed for the app, and the device's network location on. */
    fun grantLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
    }

    /** Main with the club screen opened from the drawer (the catalogue's hamburger, then the club item). */
    fun openClubs(): FragmentActivity {
        val main = AppHost.start(AppHost.installCatalogue()).get() as FragmentActivity
        settle(main)
        return main.also { drawerItem(it, R.id.item_club) }
    }

    fun drawerItem(main: FragmentActivity, item: Int) {
        if (!main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
            view<View>(main, R.id.toolbar_back_image).performClick()
            frames(main)
        }
        main.findViewById<NavigationView>(R.id.navigation_view).menu.performIdentifierAction(item, 0)
        settle(main)
    }

    /** The device reports a position from its network provider. */
    fun locate(main: Activity, latitude: Double, longitude: Double) {
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(Location(LocationManager.NETWORK_PROVIDER).also {
            it.latitude = latitude
            it.longitude = longitude
        })
        settle(main)
    }

    /** A view of the screen on top (the screens below stay in the window). */
    fun <T : View> view(main: FragmentActivity, id: Int): T = AppHost.screen(main)!!.requireView().findViewById(id)

    /** The texts a view shows, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text.toString().takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The row of a list that shows this text. */
    fun row(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }

    /** The club list's club of this name, opened by tapping its name. */
    fun openClub(main: FragmentActivity, name: String) {
        row(view(main, R.id.choose_club_recycler), name).findViewById<View>(R.id.club_name_text).performClick()
        settle(main)
    }
}
