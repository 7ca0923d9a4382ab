/*
 * Tests the screen for resending the confirmation e-mail. The first test reaches it as a user
 * would. A separate backend started with --confirm-accounts serves the app, and the first launch
 * is marked done so the launcher opens Login. A sign-in is then refused, which opens
 * EmailResendActivity with the e-mail as extra; sending shows a dialog whose positive button
 * finishes the screen. The second test opens the screen directly for an unknown address. It
 * expects the auth error dialog and the screen left open.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import app.settings.SettingsStore
import androidx.appcompat.app.AlertDialog
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** Asking for the confirmation e-mail again, on the screen that sign-in opens for an unconfirmed account (code 169). */
@RunWith(RobolectricTestRunner::class)
class EmailResendTest {

    @Before
    fun boot() = AppHost.boot()

    private fun emailResend(email: String) = AppHost.start(EmailResendActivity.createIntent(RuntimeEnvironment.getApplication(), email)).get()

    @Test
    fun anUnconfirmedAccountsSignInOpensTheResendScreenWhichSendsTheMail() {
        // A backend whose new accounts wait for their confirmation.
        val (backend, url) = AppHost.startBackend("--confirm-accounts")
        AppHost.prefs().edit().putString("PREF_SERVER_URL", url).commit()
        val email = AppHost.register(base = url)
        // Without this the launcher would open Welcome instead of Login.
        SettingsStore(RuntimeEnvironment.getApplication()).isFirstLaunch = false
        AppHost.start(AppHost.launcherIntent())
        // The launcher's next intent is started at once and must be Login.
        val login = AppHost.start(AppHost.awaitNextActivity()!!).get()
        assertTrue(login is LoginActivity)
        login.findViewById<EditText>(R.id.login_email_enter).setText(email)
        login.findViewById<EditText>(R.id.login_password_enter).setText("secret")
        login.findViewById<View>(R.id.login_enter_button).performClick()
        val resend = AppHost.awaitNextActivity()!!
        assertEquals(EmailResendActivity::class.java.name, resend.component?.className)
        // The e-mail typed at sign-in reaches the resend screen unchanged as EXTRA_LOGIN_EMAIL.
        assertEquals(email, resend.getStringExtra("EXTRA_LOGIN_EMAIL"))

        val activity = AppHost.start(resend).get()
        activity.findViewById<View>(R.id.resend_send_button).performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(activity.getString(R.string.first_run_registration_end), AppHost.message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
        backend.destroy()
    }

    @Test
    fun anUnknownEmailIsRefused() {
        // A random UUID in the address keeps it unknown to the backend on every run.
        val activity = emailResend("guest-${UUID.randomUUID()}@example.org")
        activity.findViewById<View>(R.id.resend_send_button).performClick()
        assertEquals(activity.getString(R.string.first_run_auth_error_message), AppHost.message(AppHost.awaitDialog()))
        assertFalse(activity.isFinishing)
    }
}
