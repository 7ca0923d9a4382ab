/*
 * Exercises MainActivity as the rest of the app reaches it: from the splash, from
 * installCatalogue, and from a notification tap routed through the splash. Tests open it with
 * open() and then drive the drawer, the banner, the back key and the PLACE_MAIN and PLACE_DIALOG
 * broadcasts. They read results through the current fragment, the drawer menu and, for favourites,
 * a direct HTTP call to the backend. The proxy properties that one test sets are cleared after
 * every test.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.content.DialogInterface
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import app.artist.SongAllFragment
import app.catalog.CatalogFragment
import app.catalog.ChatFragment
import app.catalog.FavoriteFragment
import app.catalog.QueueFragment
import app.collections.CollectionsFragment
import app.dialog3.ExitDialogFragment
import app.settings.SettingsStore
import choose.club.ChooseClubFragment
import com.google.android.material.navigation.NavigationView
import com.onesignal.OneSignal
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** The main screen as the splash and the catalogue load open it. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun boot() = AppHost.boot()

    @After
    fun noProxy() {
        // System properties are shared by the whole JVM; without clearing them, later tests' HTTP
        // calls would go through the proxy the banner test set.
        System.clearProperty("http.proxyHost")
        System.clearProperty("http.proxyPort")
    }

    /**
     * The cast fails if the intent starts another activity; settling once puts the first fragment
     * in place before the caller reads it.
     */
    private fun open(intent: Intent) = (AppHost.start(intent).get() as MainActivity).also { AppHost.settle() }

    /**
     * Null when no fragment is current, so assertions compare against null instead of throwing.
     */
    private fun MainActivity.screen(): Fragment? = AppHost.screen(this)

    private fun MainActivity.drawer() = findViewById<DrawerLayout>(R.id.drawer_layout)

    private fun MainActivity.navigation() = findViewById<NavigationView>(R.id.navigation_view)

    /** Robolectric's clock stands still between tasks: it is moved on so that view animations run to their end. */
    private fun animate() {
        // idleFor runs every task due within the next second of the looper's clock, which lets
        // delayed animation steps fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppHost.settle(300)
    }

    @Test
    fun splashOpensMainWithCatalogueAndTheAccountInTheHeader() {
        // register returns the new account's e-mail. Storing it with the server's catalogue
        // version lets the splash route to Main rather than to Load.
        val email = AppHost.register()
        AppHost.storeAccount(email, "secret", AppHost.catalogueVersion())
        AppHost.start(AppHost.launcherIntent())
        val intent = AppHost.awaitNextActivity()!!
        assertEquals(MainActivity::class.java.name, intent.component!!.className)

        val main = open(intent)
        assertTrue(main.screen() is CatalogFragment)
        val header = main.navigation().getHeaderView(0)
        assertEquals("Guest", header.findViewById<TextView>(R.id.profile_name_text).text.toString())
        assertEquals(email, header.findViewById<TextView>(R.id.profile_email_text).text.toString())
        // The queue item has a TextView as its action view, as the chat item does for its count.
        assertTrue(main.navigation().menu.findItem(R.id.item_queue).actionView is TextView)
    }

    @Test
    fun eachDrawerItemShowsItsScreen() {
        val main = open(AppHost.installCatalogue())
        // Club and settings are not menu screens: the code opens the catalogue for any other item. (The
        // chat item is shown while a console is connected; its screen is the same either way.)
        val screens = linkedMapOf(
            R.id.item_collections to CollectionsFragment::class.java,
            R.id.item_favorites to FavoriteFragment::class.java,
            R.id.item_queue to QueueFragment::class.java,
            R.id.item_chat to ChatFragment::class.java,
            R.id.item_club to ChooseClubFragment::class.java,
            R.id.item_catalog to CatalogFragment::class.java
        )
        // The map is linked, so items run in the listed order and the catalogue comes last, ending
        // where Main began.
        for ((item, screen) in screens) {
            main.drawer().openDrawer(GravityCompat.START, false)
            // Flag 0 runs the item's action as a tap on it would, with the drawer opened first as
            // it is for a real pick.
            main.navigation().menu.performIdentifierAction(item, 0)
            // The picked item closes the drawer with a slide that Robolectric does not draw; it is ended here.
            main.drawer().closeDrawer(GravityCompat.START, false)
            AppHost.settle()
            // The item's resource entry name is the failure message, so a wrong screen names the
            // item that caused it.
            assertEquals(main.resources.getResourceEntryName(item), screen, main.screen()?.javaClass)
            // Each pick must also check its item and leave the activity running.
            assertTrue(main.navigation().menu.findItem(item).isChecked)
            assertFalse(main.isFinishing)
        }
    }

    @Test
    fun sharingLeavesTheScreenAsItIs() {
        val main = open(AppHost.installCatalogue())
        main.drawer().openDrawer(GravityCompat.START, false)
        main.navigation().menu.performIdentifierAction(R.id.item_share, 0)
        // Sharing starts a chooser that wraps the share intent, rather than the share intent
        // itself.
        val chooser = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("id=" + main.packageName))
        // Unlike the other items, share keeps the drawer open and the catalogue on screen.
        assertTrue(main.drawer().isDrawerOpen(GravityCompat.START))
        assertTrue(main.screen() is CatalogFragment)
    }

    @Test
    fun notificationDeepLinkOpensItsScreenThroughTheSplash() {
        AppHost.installCatalogue()
        // The tap as OneSignal delivers it: the notification's data, its additional data under custom.a.
        val custom = JSONObject().put("i", "n-1").put("a", JSONObject().put("open_page", "/collections"))
        // The custom object goes in as a string inside a one-element array, and the id passed
        // matches its i field.
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), JSONArray().put(JSONObject().put("custom", custom.toString())), false, "n-1")
        val splash = AppHost.awaitNextActivity()!!
        assertEquals(SplashActivity::class.java.name, splash.component!!.className)
        // The page travels as JSON in EXTRA_SPLASH_OPEN_JSON, so the splash can hand it on.
        assertEquals("/collections", JSONObject(splash.getStringExtra("EXTRA_SPLASH_OPEN_JSON")!!).getString("open_page"))
        // One tap, one activity: OneSignal does not start the launcher as well.
        assertNull(AppHost.awaitNextActivity(1_000))
        AppHost.start(splash)

        // Main, opened from the splash, shows the collections screen and checks its drawer item.
        val main = open(AppHost.awaitNextActivity()!!)
        assertTrue(main.screen() is CollectionsFragment)
        assertTrue(main.navigation().menu.findItem(R.id.item_collections).isChecked)
    }

    @Test
    fun notificationWithNeitherPageNorLinkOpensNothing() {
        AppHost.installCatalogue()
        // custom has no a object at all, so there is neither a page nor a link to open, and no
        // activity starts within the wait.
        val custom = JSONObject().put("i", "n-2")
        OneSignal.handleNotificationOpen(RuntimeEnvironment.getApplication(), JSONArray().put(JSONObject().put("custom", custom.toString())), false, "n-2")
        assertNull(AppHost.awaitNextActivity(1_000))
    }

    @Test
    fun bannerShowsAndItsTapOpensItsPage() {
        // The banner image lives on the API's image host (http://api.example/banners/...); as on a
        // device whose network routes that host, the JVM's HTTP proxy for it is the backend stand-in.
        val backend = URL(AppHost.backendUrl())
        // All plain HTTP goes through the backend's host and port, so the image request is
        // answered by the test backend.
        System.setProperty("http.proxyHost", backend.host)
        System.setProperty("http.proxyPort", backend.port.toString())
        val main = open(AppHost.installCatalogue())
        // The banner appears some time after Main opens, hence the extra wait, and its show
        // animation needs the clock moved on.
        AppHost.settle(2_000)
        animate()
        val banner = main.findViewById<View>(R.id.banner_container)
        assertEquals(View.VISIBLE, banner.visibility)

        banner.performClick()
        AppHost.settle()
        // banners.json: open_page "/songs"
        assertTrue(main.screen() is SongAllFragment)
        // After the tap the banner is gone as well as the screen changed.
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun backWithTheDrawerOpenAsksToExitAndConfirmingFinishes() {
        val main = open(AppHost.installCatalogue())
        main.drawer().openDrawer(GravityCompat.START, false)
        // Back with the drawer open adds ExitDialogFragment under its simple class name as tag;
        // the activity keeps running until the positive button is pressed.
        main.onBackPressed()
        AppHost.settle()
        val exit = main.supportFragmentManager.findFragmentByTag(ExitDialogFragment::class.java.simpleName) as ExitDialogFragment
        assertFalse(main.isFinishing)

        (exit.dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun closeDialogBroadcastClosesTheOpenDialog() {
        val main = open(AppHost.installCatalogue())
        main.drawer().openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        AppHost.settle()
        val tag = ExitDialogFragment::class.java.simpleName
        assertTrue(main.supportFragmentManager.findFragmentByTag(tag) is ExitDialogFragment)

        // A PLACE_DIALOG broadcast makes Main drop the dialog; after settling, the fragment is no
        // longer in the manager.
        main.sendBroadcast(Intent("PLACE_DIALOG"))
        AppHost.settle()
        assertEquals(null, main.supportFragmentManager.findFragmentByTag(tag))
    }

    /** The favourites the backend stand-in holds for the signed-in guest (the token the app stored). */
    private fun serverFavourites(): String {
        val connection = URL(AppHost.backendUrl() + "/api/song/favorite").openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + SettingsStore(RuntimeEnvironment.getApplication()).deviceId)
        return connection.inputStream.bufferedReader().readText()
    }

    @Test
    fun syncCommandUploadsPendingFavouritesOnceTheNetworkChanges() {
        val main = open(AppHost.installCatalogue())
        // A favourite added while offline, as FavoriteRepository leaves it: an unsynchronised row and the pending flag.
        SQLiteDatabase.openDatabase(File(main.filesDir, "evoclubuserserires.sqlite").path, null, SQLiteDatabase.OPEN_READWRITE).use {
            it.execSQL("INSERT INTO favorites VALUES (1, 0, 0, 0, 1700000000, 0, 0)")
        }
        AppHost.prefs().edit().putBoolean("PREF_LOCAL_DB_LAST", true).commit()
        val networkChange = Intent("android.net.conn.CONNECTIVITY_CHANGE")
        main.sendBroadcast(networkChange)
        AppHost.settle()
        // Before the sync command, a network change uploads nothing.
        assertFalse(serverFavourites().contains("\"song_id\":\"1\""))

        main.sendBroadcast(Intent("PLACE_MAIN").putExtra("NAME_COMMAND", "COMMAND_MAIN_SYNC_REGISTER"))
        AppHost.settle()
        main.sendBroadcast(networkChange)
        // Once COMMAND_MAIN_SYNC_REGISTER has been sent, the same broadcast pushes the pending
        // row; the longer wait covers the upload.
        AppHost.settle(2_000)
        assertTrue(serverFavourites().contains("\"song_id\":\"1\""))
    }

    @Test
    fun chatCountCommandShowsOnTheChatBadge() {
        val main = open(AppHost.installCatalogue())
        // The count goes in as a string extra and must appear unchanged as the chat item's badge
        // text.
        main.sendBroadcast(Intent("PLACE_MAIN").putExtra("NAME_COMMAND", "COMMAND_MAIN_CHAT_COUNT").putExtra("RECEIVER_CHAT_COUNT", "3"))
        AppHost.settle()
        assertEquals("3", (main.navigation().menu.findItem(R.id.item_chat).actionView as TextView).text.toString())
    }
}
