/*
 * Covers the catalogue download screen in three cases. installCatalogue runs a full download and
 * calls back with the load activity while it runs. Another start finds its server killed before
 * the download begins. A device short of storage shows the memory dialog. The first two tests then
 * check the stored version, a song title read through DatabaseProvider and the search files read
 * through FileManager.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.os.Environment
import android.os.Looper
import android.widget.TextView
import app.settings.SettingsStore
import database.DatabaseProvider
import evolution.studio.evoclubuserseries.R
import host.AppHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import storage.FileManager

/** The catalogue database and search index are downloaded from the backend, then Main opens. */
@RunWith(RobolectricTestRunner::class)
class LoadActivityTest {

    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun boot() = AppHost.boot()

    /**
     * Builds a new provider on each call and reads a title by song id from the database now on
     * disk.
     */
    private fun songTitle(id: Int) = DatabaseProvider(app, FileManager(app)).dao.getSongTitle(id)

    @Test
    fun downloadReplacesTheCatalogueThenOpensMain() {
        // The lambda receives the load activity; idling the main looper first runs its pending
        // tasks so the status text is laid out with a size.
        val main = AppHost.installCatalogue { load ->
            shadowOf(Looper.getMainLooper()).idle()
            // The status text shows while the download runs.
            val status = load.findViewById<TextView>(R.id.load_text)
            assertEquals(app.getString(R.string.first_run_catalog), status.text.toString())
            assertTrue(status.isShown && status.width > 0 && status.height > 0)
        }
        assertEquals(MainActivity::class.java.name, main.component?.className)
        // The version saved after success is read back through getPageSize and must equal the
        // server's catalogue version.
        assertEquals(AppHost.catalogueVersion(), SettingsStore(app).getPageSize())
        assertEquals("Harbour Lights - The Paper Lanterns", songTitle(1))
        assertTrue(FileManager(app).getFile("dictionary.rtb").length() > 0)
        assertTrue(FileManager(app).readFile("song_id_alpha.dat").isNotEmpty())
    }

    @Test
    fun failedDownloadKeepsTheOldCatalogue() {
        AppHost.installCatalogue()
        // The next start finds the catalogue outdated on a backend that goes away before the download.
        val (backend, url) = AppHost.startBackend()
        AppHost.prefs().edit().putString("PREF_SERVER_URL", url).commit()
        // The account lives on this backend, and the catalogue version stored with it is 0. That
        // is older than the server's, so the launcher routes to load.
        AppHost.storeAccount(AppHost.register(base = url), "secret", 0)
        AppHost.start(AppHost.launcherIntent())
        val load = AppHost.awaitNextActivity()!!
        // The backend process is killed and reaped before the load activity starts, so the
        // download can never reach it.
        backend.destroy()
        backend.waitFor()
        AppHost.start(load)
        // The downloader retries until the server has been unreachable for 15 s, then the failure shows.
        assertEquals(app.getString(R.string.first_run_offline), AppHost.message(AppHost.awaitDialog(40_000)))
        // The stored version stays at 0, as storeAccount left it, and the songs from the first
        // install remain readable.
        assertEquals(0, SettingsStore(app).getPageSize())
        assertEquals("Harbour Lights - The Paper Lanterns", songTitle(1))
    }

    @Test
    fun tooLittleFreeSpaceShowsTheMemoryDialog() {
        // The data directory reports 1000 blocks with only 10 free and 10 available, which load
        // counts as too little room.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 10, 10)
        AppHost.start(LoadActivity.createIntent(app, false))
        assertEquals(app.getString(R.string.memory_error_message), AppHost.message(AppHost.awaitDialog()))
    }
}
