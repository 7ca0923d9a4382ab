/*
 * Exercises the main activity's settings screen: catalogue update, language choice, help and
 * policy pages, feedback and the about screen. Each test boots the host, opens Settings from the
 * drawer and taps a container. It then checks the outcome through the next started activity, a
 * dialog or toast message, or SettingsStore. Most tests use the backend AppHost provides. The
 * feedback tests instead point PREF_SERVER_URL at a server they start themselves or at an address
 * where sending fails.
 */
package app.profile

import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import app.settings.SettingsStore
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import java.io.File
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The settings menu, its feedback and its about screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() = AppHost.boot()

    /** Main from the catalogue load (from the given backend), then Settings from the drawer. */
    private fun openSettings(main: MainActivity = AppHost.openMain()): MainActivity {
        // The default argument calls AppHost.openMain() at each call, so a caller may instead pass
        // a MainActivity it started itself.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.item_settings))
        main.openMenuScreen(false)
        AppHost.settle()
        return main
    }

    /**
     * Clicks a view on the main screen and settles so the click's effects are in place before the
     * next check.
     */
    private fun click(main: MainActivity, id: Int) {
        main.findViewById<View>(id).performClick()
        AppHost.settle()
    }

    @Test
    fun updateCatalogueOpensTheLoadScreenInUpdateMode() {
        val main = openSettings()
        click(main, R.id.update_catalog_container)
        // awaitNextActivity gives the Intent the app started; the !! fails the test if none was
        // started.
        val load = AppHost.awaitNextActivity()!!
        assertEquals(LoadActivity::class.java.name, load.component?.className)
        // The update is asked for through this boolean extra; a missing extra reads as false and
        // fails the assertion.
        assertTrue(load.getBooleanExtra("EXTRA_LOAD_CATALOG_UPDATE_ANYWAY", false))
        // Main finishes itself when it hands over to the load screen.
        assertTrue(main.isFinishing)
    }

    @Test
    fun updateCatalogueOfflineShowsTheNoInternetDialog() {
        val main = openSettings()
        // A null active network makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        click(main, R.id.update_catalog_container)
        assertEquals(app.getString(R.string.error_no_internet), AppHost.message(AppHost.awaitDialog()))
        // While offline no activity is started; only the dialog is shown.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun languageChoiceRestartsMainInThatLanguage() {
        val main = openSettings()
        click(main, R.id.language_container)
        // Picking the uk radio button applies the choice straight away, without a confirm button.
        AppHost.awaitDialog()!!.findViewById<View>(R.id.uk_radio).performClick()
        // The chosen language code is kept in SettingsStore.token.
        assertEquals("uk", SettingsStore(app).token)
        assertEquals("uk", Locale.getDefault().language)
        // Main is started again so the screen comes up in the new language.
        assertEquals(MainActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
    }

    @Test
    fun helpAndPolicyOpenTheirPages() {
        val main = openSettings()
        // The page language follows the stored token: en gives the English pages, any other value
        // the Russian ones.
        val lang = if (SettingsStore(app).token == "en") "en" else "ru"
        click(main, R.id.help_container)
        assertEquals("https://vendor.example/$lang/faq.html", shadowOf(app).nextStartedActivity.dataString)
        click(main, R.id.policy_container)
        assertEquals("https://vendor.example/$lang/policy.html", shadowOf(app).nextStartedActivity.dataString)
    }

    private fun sendFeedback(main: MainActivity, text: String) {
        click(main, R.id.feedback_container)
        val dialog = AppHost.awaitDialog() as AlertDialog
        // message_enter is looked up in the dialog, and the !! fails the test if it is missing
        // there.
        dialog.findViewById<EditText>(R.id.message_enter)!!.setText(text)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Two seconds of settle let the request finish before the result dialog or toast is
        // checked.
        AppHost.settle(2_000)
    }

    @Test
    fun feedbackReachesTheBackend() {
        // A backend of this test's own, whose log shows the feedback it keeps.
        val log = File.createTempFile("backend", ".log")
        // Port 0 lets the operating system choose a free port; the server's stderr goes to the log
        // file the final assertion reads.
        val backend = ProcessBuilder("python3", "stubs/backend/server.py", "--port", "0").redirectError(log).start()
        try {
            // The server's first stdout line announces its url after the words listening on.
            val url = backend.inputStream.bufferedReader().readLine().substringAfter("listening on ").trim()
            // commit writes synchronously, so the url is in place before the app starts.
            AppHost.prefs().edit().putString("PREF_SERVER_URL", url).commit()
            // A fresh account is registered on this backend and stored with the password secret,
            // so the app starts signed in to it.
            AppHost.storeAccount(AppHost.register(base = url), "secret", 0)
            // The launcher intent starts an activity, that one starts the next, and the third,
            // waited on for up to 30 s, is the MainActivity whose settings are opened.
            AppHost.start(AppHost.launcherIntent())
            AppHost.start(AppHost.awaitNextActivity()!!)
            val main = openSettings(AppHost.start(AppHost.awaitNextActivity(30_000)!!).get() as MainActivity)
            sendFeedback(main, "More songs, please")
            assertEquals(app.getString(R.string.settings_feedback_success), AppHost.message(AppHost.awaitDialog()))
            // The log line shows that the backend kept the exact text sent.
            assertTrue(log.readText().contains("review from user 1: \"More songs, please\""))
        } finally {
            // The server is stopped and its log removed even when an assertion above fails.
            backend.destroy()
            log.delete()
        }
    }

    @Test
    fun feedbackThatCannotBeSentShowsTheError() {
        val main = openSettings()
        // The url is switched after Settings has opened, so the feedback request is the one that
        // goes there and fails.
        AppHost.prefs().edit().putString("PREF_SERVER_URL", "http://127.0.0.1:9").commit()
        sendFeedback(main, "Hello")
        // A failed send is reported by toast, not by the result dialog.
        assertEquals(app.getString(R.string.settings_feedback_error), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aboutShowsTheVersionAndSharesTheStoreLink() {
        val main = openSettings()
        click(main, R.id.about_container)
        // The about screen must show the version label followed by the build's version name.
        assertTrue(AppHost.visibleTexts(main).contains(app.getString(R.string.settings_version) + " 2.5.9-6-g1a1373eeb"))
        click(main, R.id.site_url_text)
        assertEquals("http://" + app.getString(R.string.settings_url), shadowOf(app).nextStartedActivity.dataString)
        // single() fails unless exactly one AboutFragment is attached.
        val about = main.supportFragmentManager.fragments.filterIsInstance<AboutFragment>().single()
        // The share item is triggered through the toolbar's menu, as a tap on it would.
        about.requireView().findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.item_share, 0)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share Intent in EXTRA_INTENT; its text is the store page for this
        // package.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("https://play.google.com/store/apps/details?id=${app.packageName}", share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
