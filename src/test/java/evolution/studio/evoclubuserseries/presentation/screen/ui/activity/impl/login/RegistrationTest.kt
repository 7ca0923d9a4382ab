package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/** Registering from the sign-in screen, and the confirmation screen that follows. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {

    private val email = "guest-${UUID.randomUUID()}@example.org"

    @Before
    fun boot() {
        AppHost.boot()
        SettingsStore(RuntimeEnvironment.getApplication()).isFirstLaunch = false
    }

    /** Registration as the sign-in screen opens it, with the e-mail typed there. */
    private fun registration(): Activity {
        AppHost.start(AppHost.launcherIntent())
        val login = AppHost.start(AppHost.awaitNextActivity()!!).get()
        login.findViewById<EditText>(R.id.login_email_enter).setText(email)
        login.findViewById<View>(R.id.login_registration_button).performClick()
        val intent = AppHost.awaitNextActivity()!!
        assertEquals(RegistrationActivity::class.java.name, intent.component?.className)
        return AppHost.start(intent).get()
    }

    /**
     * Sets all three fields every time, so the loop's rounds do not inherit values from the round
     * before.
     */
    private fun register(activity: Activity, name: String, email: String, password: String) {
        activity.findViewById<EditText>(R.id.registration_name_enter).setText(name)
        activity.findViewById<EditText>(R.id.registration_email_enter).setText(email)
        activity.findViewById<EditText>(R.id.registration_password_enter).setText(password)
        activity.findViewById<View>(R.id.registration_finish_button).performClick()
    }

    @Test
    fun registeringOpensTheConfirmationScreen() {
        val activity = registration()
        // The e-mail typed on sign-in is carried over into the registration form.
        assertEquals(email, activity.findViewById<EditText>(R.id.registration_email_enter).text.toString())
        register(activity, "Guest", email, "secret")
        assertEquals(RegistrationEndActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
        // Signing in with the same credentials shows the account exists on the backend, not only
        // that the screen changed.
        assertEquals(200, AppHost.post("/api/login_check", "_username" to email, "_password" to "secret"))
    }

    /** Each rule names its own field in the message; nothing reaches the backend until all hold. */
    @Test
    fun theFormIsCheckedBeforeSending() {
        val activity = registration()
        val name = activity.getString(R.string.first_run_registration_name_small)
        val mail = activity.getString(R.string.first_run_registration_email_error)
        val password = activity.getString(R.string.first_run_registration_password_small)
        // Each of the first three rows breaks one rule: "G" as the name, an address without @,
        // "abc" as the password. The last breaks all three, and its message joins the three field
        // messages with newlines in name, e-mail, password order.
        for ((fields, message) in listOf(
            listOf("G", email, "secret") to name,
            listOf("Guest", "guest.example.org", "secret") to mail,
            listOf("Guest", email, "abc") to password,
            listOf("G", "", "") to "$name\n$mail\n$password",
        )) {
            register(activity, fields[0], fields[1], fields[2])
            val dialog = AppHost.awaitDialog()
            assertEquals(message, AppHost.message(dialog))
            // awaitDialog returns the latest dialog that is showing, so this one must close before
            // the next round.
            dialog!!.dismiss()
        }
        // No new screen after all four rounds.
        assertNull(AppHost.awaitNextActivity(500))
        // 401 shows that no account was created for this address.
        assertEquals(401, AppHost.post("/api/login_check", "_username" to email, "_password" to "secret"))
    }

    @Test
    fun aTakenEmailIsRefused() {
        // Creates the account directly, before the app runs, so the form submits a taken address.
        assertEquals(200, AppHost.post("/api/user/add", "name" to "Guest", "email" to email, "password" to "secret"))
        val activity = registration()
        register(activity, "Other guest", email, "other-secret")
        assertEquals(activity.getString(R.string.first_run_auth_error_message), AppHost.message(AppHost.awaitDialog()))
        // A short wait: the confirmation screen never opens.
        assertNull(AppHost.awaitNextActivity(500))
    }

    @Test
    fun doneLeadsBackToSignIn() {
        // The end screen is started directly with an explicit intent, with no registration before
        // it.
        val activity = AppHost.start(Intent(RuntimeEnvironment.getApplication(), RegistrationEndActivity::class.java)).get()
        activity.findViewById<View>(R.id.registration_done_button).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
        assertTrue(activity.isFinishing)
    }
}
