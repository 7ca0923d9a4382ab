package host

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.DhcpInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.crypto.TextCipher
import app.settings.SettingsStore
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import java.util.UUID
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs

/**
 * The host's part of a run, shared by the start command and the tests: the backend stand-in on
 * loopback, the server URL setting pointed at it, activities started from the app's own intents,
 * and the main looper run while the app's background work answers.
 */
object AppHost {

    private var backend: Process? = null

    /** The backend stand-in shared by the JVM's tests: started once, on a free loopback port. */
    @Synchronized
    fun backendUrl(): String {
        val running = System.getProperty("backend.url")
        if (running != null) return running
        return startBackend().second.also { System.setProperty("backend.url", it) }
    }

    /** Starts stubs/backend/server.py on a free loopback port, with [options]; returns the process and its URL. */
    fun startBackend(vararg options: String): Pair<Process, String> {
        val process = ProcessBuilder(listOf("python3", "stubs/backend/server.py", "--port", "0") + options)
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine() ?: error("backend stand-in did not start")
        return process to line.substringAfter("listening on ").trim()
    }

    private val consoles = mutableMapOf<String, String>()
    private val consoleNet = "127.${(1..254).random()}.${(0..255).random()}."

    /**
     * Starts stubs/console/console.py with these arguments on a loopback address of its own, once per
     * JVM, and puts it on the device's Wi-Fi (onWifi), so that the app's broadcast reaches it. Returns
     * its address.
     */
    @Synchronized
    fun console(vararg args: String): String {
        val host = consoles.getOrPut(args.joinToString(" ")) {
            val host = consoleNet + (consoles.size + 1)
            val process = ProcessBuilder(listOf("python3", "stubs/console/console.py", "--host", host) + args)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start()
            Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
            process.inputStream.bufferedReader().readLine() ?: error("console stand-in did not start")
            host
        }
        return host.also { onWifi(it) }
    }

    /** The device's Wi-Fi network as the one address [host] (DHCP address, netmask 255.255.255.255). */
    fun onWifi(host: String) {
        val wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
        shadowOf(wifi).setDhcpInfo(DhcpInfo().apply {
            ipAddress = InetAddress.getByName(host).address.reversed().fold(0) { acc, b -> (acc shl 8) or (b.toInt() and 0xFF) }
            netmask = -1
        })
    }

    /**
     * Android's part that Robolectric leaves out: the manifest's content providers (Firebase's
     * init provider among them), created from their manifest entries before any activity. Then
     * the app's server URL setting (read by AppSettings.hostUrl), pointed at the backend stand-in.
     */
    @Suppress("UNCHECKED_CAST")
    fun boot() {
        val app = RuntimeEnvironment.getApplication()
        app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        prefs().edit().putString("PREF_SERVER_URL", backendUrl()).commit()
        // A device's free space (2 GB); Robolectric reports none.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        // A device has an ANDROID_ID (the console link sends it as udid); Robolectric leaves it unset.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5c0ffee15badf00d")
    }

    /**
     * A form POST to the backend stand-in, as a fixture (an account that exists before the app runs;
     * with [token], what the signed-in guest did elsewhere, e.g. favourites or orders).
     */
    fun post(path: String, vararg fields: Pair<String, String>, base: String = backendUrl(), token: String? = null): Int {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { out ->
            out.write(fields.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return connection.responseCode.also { connection.disconnect() }
    }

    /** Registers a fresh account on the backend stand-in and returns its e-mail. */
    fun register(password: String = "secret", base: String = backendUrl()): String {
        val email = "guest-${UUID.randomUUID()}@example.org"
        check(post("/api/user/add", "name" to "Guest", "email" to email, "password" to password, base = base) == 200)
        return email
    }

    /** An account as the sign-in screen stores it (token, encrypted e-mail and password), with the catalogue version held. */
    fun storeAccount(email: String, password: String, catalogueVersion: Int) {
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

    /** The catalogue version the backend stand-in serves. */
    fun catalogueVersion() = JSONObject(File("stubs/backend/data/catalog.json").readText()).getInt("version")

    /**
     * A signed-in guest with the catalogue downloaded, as the app gets there: the splash finds the
     * catalogue outdated, LoadActivity downloads it ([whileLoading] sees its screen). Returns the intent of Main that Load starts.
     */
    fun installCatalogue(whileLoading: (Activity) -> Unit = {}): Intent {
        storeAccount(register(), "secret", 0)
        start(launcherIntent())
        val load = awaitNextActivity() ?: error("the splash opened nothing")
        whileLoading(start(load).get())
        return awaitNextActivity(30_000) ?: error("the catalogue load opened nothing")
    }

    /** Main, with the catalogue downloaded and a guest signed in (see installCatalogue). */
    fun openMain(): MainActivity = start(installCatalogue()).get() as MainActivity

    /** Main, settled on the catalogue home, then on the screen its [button] opens. */
    fun openCategory(button: Int): MainActivity = openMain().also { main ->
        settle(2_000)
        main.findViewById<View>(button).performClick()
        settle(2_000)
    }

    /** The screen on top of [activity]'s fragment container. */
    fun screen(activity: FragmentActivity): Fragment? = activity.supportFragmentManager.findFragmentById(R.id.fragment_container)

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("com.example.preferences", 0)

    fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): ActivityController<Activity> {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * Runs the main looper until the app starts its next activity (returned) or the time runs out
     * (null); background requests post their answers to the main looper.
     */
    fun awaitNextActivity(timeoutMs: Long = 15_000): Intent? {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            app.nextStartedActivity?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /**
     * Runs the main looper until the app shows a dialog other than its progress dialog (returned), or
     * the time runs out (null).
     */
    fun awaitDialog(timeoutMs: Long = 15_000): Dialog? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            ShadowDialog.getLatestDialog()?.takeIf { it.isShowing && it !is ProgressDialog }?.let { return it }
            Thread.sleep(20)
        }
        return null
    }

    /** The message a dialog shows. */
    fun message(dialog: Dialog?): String? = dialog?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    /**
     * Runs the main looper for a while, for screens that load their content in the background; its
     * clock moves with the real time, so that delayed posts (the console link's timers) come due.
     */
    fun settle(ms: Long = 1_000) {
        val end = System.currentTimeMillis() + ms
        var last = System.currentTimeMillis()
        while (last < end) {
            val now = System.currentTimeMillis()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last))
            last = now
            Thread.sleep(20)
        }
    }

    /** The end of a pull-down gesture on a SwipeRefreshLayout: its spinner shows and its listener runs. */
    fun pullToRefresh(layout: SwipeRefreshLayout) {
        layout.isRefreshing = true
        (SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(layout)
            as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    /** The texts that the screen shows, in layout order. */
    fun visibleTexts(activity: Activity): List<String> = visibleTexts(activity.window.decorView)

    /** The texts that a view (e.g. one screen's root, or a list) shows, in layout order. */
    fun visibleTexts(root: View): List<String> {
        val texts = mutableListOf<String>()
        fun walk(view: View) {
            if (view.visibility != View.VISIBLE) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) walk(view.getChildAt(i))
        }
        walk(root)
        return texts
    }

    fun screenshot(activity: Activity, file: File) {
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
