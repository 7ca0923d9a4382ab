/*
 * Tests sign-in on Login, reached through the launcher after boot registers an account and marks
 * the first launch done. login() checks that routing and returns the started activity. signIn
 * types the registered e-mail and a password, then taps sign in. Where a good sign-in leads
 * depends on the catalogue version stored on the device: none leads to Load, the server's own
 * leads to Main. A wrong password shows the error and starts nothing.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Signing in, on the screen the splash opens once the onboarding is over and no one is signed in. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    /**
     * Set in boot to the e-mail that register returned, and typed by every sign-in.
     */
    private lateinit var email: String

    @Before
    fun boot() {
        AppHost.boot()
        email = AppHost.register()
        SettingsStore(RuntimeEnvironment.getApplication()).isFirstLaunch = false
    }

    private fun login(): Activity {
        AppHost.start(AppHost.launcherIntent())
        val intent = AppHost.awaitNextActivity()!!
        assertEquals(LoginActivity::class.java.name, intent.component?.className)
        return AppHost.start(intent).get()
    }

    private fun signIn(activity: Activity, password: String) {
        activity.findViewById<EditText>(R.id.login_email_enter).setText(email)
        activity.findViewById<EditText>(R.id.login_password_enter).setText(password)
        activity.findViewById<View>(R.id.login_enter_button).performClick()
    }

    /** A fresh install has no catalogue yet, so a signed-in guest goes on to the download. */
    @Test
    fun emailAndPasswordSignInOpensTheCatalogueDownload() {
        val activity = login()
        signIn(activity, "secret")
        assertEquals(LoadActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
    }

    /** With the server's catalogue already here, favourites and history are synced and Main opens. */
    @Test
    fun signInWithTheCurrentCatalogueOpensMain() {
        // setStartIndex stores the server's catalogue version before Login opens, so the sign-in
        // finds the catalogue current.
        SettingsStore(RuntimeEnvironment.getApplication()).setStartIndex(AppHost.catalogueVersion())
        val activity = login()
        signIn(activity, "secret")
        assertEquals(MainActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
    }

    @Test
    fun anotherAccountsPasswordIsRefused() {
        val activity = login()
        signIn(activity, "not-the-password")
        assertEquals(activity.getString(R.string.first_run_login_error), AppHost.message(AppHost.awaitDialog()))
        // No next activity within the wait shows the refusal keeps the guest on Login.
        assertNull(AppHost.awaitNextActivity(500))
    }

    @Test
    fun facebookSignInOpensTheCatalogueDownload() {
        val activity = login()
        // Nothing is typed before the tap, yet the next activity is still Load.
        activity.findViewById<View>(R.id.login_facebook_button).performClick()
        assertEquals(LoadActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
    }
}
