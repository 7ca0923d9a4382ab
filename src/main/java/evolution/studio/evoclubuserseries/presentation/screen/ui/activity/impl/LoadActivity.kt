/*
 * Shows catalog loading text and progress, and hands off to MainActivity from setLoading. The
 * injected RetryView presenter drives the screen through SettingsCallbacks methods that update the
 * text and progress view, start MainActivity, or show error dialogs and toasts. A high-performance
 * Wi-Fi lock is held from onCreate to onDestroy. The resumed flag chooses between a dialog and a
 * toast, and errorShown decides whether finishing plays a slide transition.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import app.callbacks2.SettingsCallbacks
import app.dialog.FinishDialogLauncher
import app.presenter.view2.RetryView
import app.ui.BaseActivity
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.LoadProgressView
import javax.inject.Inject

class LoadActivity : BaseActivity(), SettingsCallbacks {

    @Inject
    lateinit var presenter: RetryView

    private var wifiLock: WifiManager.WifiLock? = null

    private var resumed = false

    private var errorShown = false

    private val contentContainer: View? by activityViewLazy(R.id.load_content_container)

    private val progressView: LoadProgressView? by activityViewLazy(R.id.load_progress_view)

    private val loadText: TextView? by activityViewLazy(R.id.load_text)

    private val finishLauncher by lazy { FinishDialogLauncher(supportFragmentManager) }

    override fun getScreenName(): String = "Load Catalog"

    override fun onCreate(savedInstanceState: Bundle?) {
        val extras: Bundle? = intent.extras
        // The update flag must be read before injection because it is passed into the DI builder
        // through setFlag. A missing extra or a missing extras bundle gives false.
        val updateAnyway: Boolean = extras?.getBoolean(EXTRA_LOAD_CATALOG_UPDATE_ANYWAY, false) ?: false

        EvoApplication.diComponent.loadActivityBuilder().activity(this).setFlag(updateAnyway).build().inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_load)

        // The lock is acquired only when the Wi-Fi service is available; the nullable field lets
        // onDestroy release it without a separate check.
        wifiLock = (applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager)
            ?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "LOAD_ACTIVITY_WIFI_LOCK")
            ?.also { it.acquire() }

        // onRetry2 is called once per creation, after injection and before the views are set up.
        presenter.onRetry2()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
        wifiLock?.release()
    }

    override fun onResume() {
        super.onResume()
        resumed = true
    }

    override fun onPause() {
        super.onPause()
        resumed = false
    }

    override fun onBackPressed() {
        // Back never closes the screen directly; it shows the finish dialog once the activity is
        // started.
        lifecycleScope.launchWhenStarted {
            finishLauncher.showFinishDialog(this@LoadActivity)
        }
    }

    override fun finish() {
        super.finish()

        // errorShown is set only by clearResults, so only that finish plays the left slide
        // transition.
        if (errorShown) {
            ActivityTransitions.slideInFromLeft(this)
        }
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        // Every start plays the right slide transition, including the MainActivity launch from
        // setLoading.
        ActivityTransitions.slideInFromRight(this)
    }

    override fun setupViews() {
        super.setupViews()
        contentContainer?.let { view ->
            view.applyInsetsToPadding(
                Edge.TOP,
                Edge.BOTTOM
            )
        }
    }

    override fun setPageSize(pageSize: Int) {
        // The Int overload of setText treats pageSize as a string resource id, not as a number to
        // display.
        loadText?.setText(pageSize)
    }

    override fun setSortOrder(sortOrder: Int) {
        progressView?.setProgress(sortOrder)
    }

    override fun setLoading(loading: Boolean) {
        // A missing open-JSON extra becomes an empty string. This method starts MainActivity but
        // does not finish this activity.
        val openJson = intent.getStringExtra(EXTRA_SPLASH_OPEN_JSON) ?: ""
        val mainIntent = MainActivity.newIntent(this, openJson, loading, true)
        
        startActivity(mainIntent)
    }

    override fun onSettingsChanged() {
        DialogHelper.showMemoryError(this)
    }

    override fun onReload() {
        // While the activity is resumed, the offline dialog is shown. Otherwise a toast appears
        // and MainActivity is started with loading set to false.
        if (resumed) {
            DialogHelper.showOfflineFirstRun(this)
            return
        }

        showToast(R.string.first_run_error)
        setLoading(false)
    }

    override fun clearResults() {
        showToast(R.string.first_run_error)
        errorShown = true
        finish()
    }

    companion object {
        private const val EXTRA_LOAD_CATALOG_UPDATE_ANYWAY = "EXTRA_LOAD_CATALOG_UPDATE_ANYWAY"
        private const val EXTRA_SPLASH_OPEN_JSON = "EXTRA_SPLASH_OPEN_JSON"

        /**
         * Delegates with an empty open-JSON string, which setLoading later passes on to
         * MainActivity.
         */
        fun createIntent(context: Context, updateAnyway: Boolean): Intent =
                createIntentWithJson(context, updateAnyway, "")

        fun createIntentWithJson(context: Context, updateAnyway: Boolean, openJson: String): Intent {
            return Intent(context, LoadActivity::class.java)
                    .putExtra(EXTRA_LOAD_CATALOG_UPDATE_ANYWAY, updateAnyway)
                    .putExtra(EXTRA_SPLASH_OPEN_JSON, openJson)
        }
    }
}
