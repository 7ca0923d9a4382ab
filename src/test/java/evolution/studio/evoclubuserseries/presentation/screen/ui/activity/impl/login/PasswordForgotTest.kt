package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import app.settings.SettingsStore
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

/** Asking for the password recovery e-mail, from the sign-in screen. */
@RunWith(RobolectricTestRunner::class)
class PasswordForgotTest {

    private val email = "guest-${UUID.randomUUID()}@example.org"

    @Before
    fun boot() {
        AppHost.boot()
        // The tests take the activity the launcher opens next to be the sign-in screen.
        SettingsStore(RuntimeEnvironment.getApplication()).isFirstLaunch = false
    }

    /** The recovery screen as the sign-in screen opens it, with the e-mail typed there. */
    private fun passwordForgot(typed: String): Activity {
        // The launcher activity is started only so that it opens the next screen, and its
        // controller is dropped.
        AppHost.start(AppHost.launcherIntent())
        val login = AppHost.start(AppHost.awaitNextActivity()!!).get()
        login.findViewById<EditText>(R.id.login_email_enter).setText(typed)
        login.findViewById<View>(R.id.login_forgot_button).performClick()
        val intent = AppHost.awaitNextActivity()!!
        // A wrong target fails here, not later on a missing view.
        assertEquals(PasswordForgotActivity::class.java.name, intent.component?.className)
        return AppHost.start(intent).get()
    }

    @Test
    fun recoveryMailIsConfirmedThenTheScreenCloses() {
        // A fresh account on the backend, so the recovery request names a known address.
        val activity = passwordForgot(AppHost.register())
        activity.findViewById<View>(R.id.forgot_send_button).performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(activity.getString(R.string.first_run_forgot_dialog_text), AppHost.message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs what the click posted to the main looper before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownEmailIsRefused() {
        val activity = passwordForgot(email)
        activity.findViewById<View>(R.id.forgot_send_button).performClick()
        // awaitDialog skips progress dialogs, so this is the error dialog and not a wait spinner.
        assertEquals(activity.getString(R.string.first_run_auth_error_message), AppHost.message(AppHost.awaitDialog()))
        assertFalse(activity.isFinishing)
    }

    @Test
    fun sendingNeedsAnEmail() {
        // Nothing is typed on sign-in, so the recovery field has nothing to carry over.
        val activity = passwordForgot("")
        val send = activity.findViewById<View>(R.id.forgot_send_button)
        assertFalse(send.isEnabled)
        activity.findViewById<EditText>(R.id.forgot_email_enter).setText(email)
        assertTrue(send.isEnabled)
    }
}
