package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import app.crypto.TextCipher
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import host.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.util.UUID

/** J1: the launcher activity routes by the stored session and the backend's answers. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {

    private val email = "guest-${UUID.randomUUID()}@example.org"

    @Before
    fun boot() {
        AppHost.boot()
        assertEquals(200, AppHost.post("/api/user/add", "name" to "Guest", "email" to email, "password" to "secret"))
    }

    /** The account as the sign-in screen stores it: token, encrypted e-mail and password. */
    private fun storeAccount(password: String, catalogueVersion: Int) {
        val app = RuntimeEnvironment.getApplication()
        val cipher = TextCipher(app)
        SettingsStore(app).apply {
            deviceId = "expired-token"
            streamUrl = cipher.encrypt(email)
            userName = cipher.encrypt(password)
            isFirstLaunch = false
            setStartIndex(catalogueVersion)
        }
    }

    private fun serverCatalogueVersion() = JSONObject(File("stubs/backend/data/catalog.json").readText()).getInt("version")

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
