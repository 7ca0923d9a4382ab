package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.content.DialogInterface
import android.os.Looper
import android.view.View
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

/**
 * J7: asking for the confirmation e-mail again. The sign-in screen opens it for an unconfirmed
 * account (code 169), which the backend stand-in never reports, so it starts from its intent factory.
 */
@RunWith(RobolectricTestRunner::class)
class EmailResendTest {

    @Before
    fun boot() = AppHost.boot()

    private fun emailResend(email: String) = AppHost.start(EmailResendActivity.createIntent(RuntimeEnvironment.getApplication(), email)).get()

    @Test
    fun confirmationMailIsConfirmedThenTheScreenCloses() {
        val activity = emailResend(AppHost.register())
        activity.findViewById<View>(R.id.resend_send_button).performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(activity.getString(R.string.first_run_registration_end), AppHost.message(dialog))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anUnknownEmailIsRefused() {
        val activity = emailResend("guest-${UUID.randomUUID()}@example.org")
        activity.findViewById<View>(R.id.resend_send_button).performClick()
        assertEquals(activity.getString(R.string.first_run_auth_error_message), AppHost.message(AppHost.awaitDialog()))
        assertFalse(activity.isFinishing)
    }
}
