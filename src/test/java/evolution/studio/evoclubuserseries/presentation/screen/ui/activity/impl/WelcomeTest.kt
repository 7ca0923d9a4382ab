/*
 * Tests the onboarding screen that the launcher opens on a fresh install. welcome() routes there
 * and checks that the first page's catalogue text is visible, so each test starts from that page.
 * Finishing leads to Login and clears the first-launch flag. Back asks first, and only the
 * positive answer finishes.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.app.Activity
import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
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

/** The onboarding screen the splash opens on the first launch. */
@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Before
    fun boot() = AppHost.boot()

    /** Welcome, opened by the splash on the first launch, showing its first onboarding page. */
    private fun welcome(): Activity {
        AppHost.start(AppHost.launcherIntent())
        val intent = AppHost.awaitNextActivity()!!
        assertEquals(WelcomeActivity::class.java.name, intent.component?.className)
        // start(...).get() returns the created activity; the first-page check runs on it before it
        // is handed back.
        return AppHost.start(intent).get().also {
            assertTrue(AppHost.visibleTexts(it).contains(it.getString(R.string.welcome_catalog_text)))
        }
    }

    @Test
    fun finishOpensLoginAndEndsTheFirstLaunch() {
        val activity = welcome()
        activity.findViewById<Button>(R.id.welcome_finish_button).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
        assertTrue(activity.isFinishing)
        // The flag is read through a new SettingsStore, not one the activity held, so the cleared
        // value must have been saved.
        assertFalse(SettingsStore(RuntimeEnvironment.getApplication()).isFirstLaunch)
    }

    @Test
    fun backAsksBeforeLeaving() {
        val activity = welcome()
        activity.onBackPressed()
        val dialog = AppHost.awaitDialog() as AlertDialog
        assertEquals(activity.getString(R.string.exit), AppHost.message(dialog))
        assertFalse(activity.isFinishing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs whatever the click posted before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }
}
