/*
 * Checks where the launcher sends each kind of start. With no stored account it opens Welcome, and
 * with a wrong password it opens Login. When the backend accepts the password, it opens Main if
 * the stored catalogue version matches the server's, and Load if it is one behind. route starts
 * the launcher intent and returns the class name of the next activity, or null if none starts.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launcher activity routes by the stored session and the backend's answers. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    @Before
    fun boot() = AppHost.boot()

    /**
     * Registers a fresh account, then stores it on the device with the given password and
     * catalogue version.
     */
    private fun storeAccount(password: String, catalogueVersion: Int) =
        AppHost.storeAccount(AppHost.register(), password, catalogueVersion)

    private fun serverCatalogueVersion() = AppHost.catalogueVersion()

    private fun route() = AppHost.start(AppHost.launcherIntent()).let { AppHost.awaitNextActivity()?.component?.className }

    @Test
    fun firstRunOpensWelcome() {
        assertEquals(WelcomeActivity::class.java.name, route())
    }

    @Test
    fun storedAccountWithCurrentCatalogueOpensMain() {
        storeAccount("secret", serverCatalogueVersion())
        assertEquals(MainActivity::class.java.name, route())
    }

    @Test
    fun wrongStoredPasswordOpensLogin() {
        storeAccount("not-the-password", serverCatalogueVersion())
        assertEquals(LoginActivity::class.java.name, route())
    }

    @Test
    fun outdatedCatalogueOpensLoad() {
        storeAccount("secret", serverCatalogueVersion() - 1)
        assertEquals(LoadActivity::class.java.name, route())
    }
}
