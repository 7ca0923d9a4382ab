/*
 * Entry screen that injects its presenter, records the build type and an incoming JSON string as
 * crash-report keys, and then hands control to the presenter with showStatus followed by
 * hideStatus. Routing goes through the SongCallbacks methods: each of onLoadStarted,
 * onLoadFinished, setLoading and onRetry starts one other screen and finishes this one. The load
 * and main screens also receive openJson. getQuery reports the device language and setQuery
 * applies a chosen locale.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatDelegate
import app.callbacks2.SongCallbacks
import evolution.studio.evoclubuserseries.BuildConfig
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.getCrashlytics
import evolution.studio.evoclubuserseries.application.utils.setAppLocale
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import flags.FeatureFlag
import java.util.Locale
import javax.inject.Inject
import app.presenter.view2.StatusView
import app.ui.BaseActivity

class SplashActivity : BaseActivity(), SongCallbacks {

    @Inject
    lateinit var presenter: StatusView

    private var openJson: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so the lateinit presenter is set before any
        // base-class setup can reach it.
        EvoApplication.diComponent
            .splashActivityBuilder()
            .activity(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        FeatureFlag.getInstance().setEnabled(BuildConfig.DEBUG)
        // The build type is upper-cased for the key, so a build type of debug is stored as DEBUG.
        getCrashlytics().setCustomKey("RUN_TYPE", BuildConfig.BUILD_TYPE.uppercase())
        intent.extras?.let {
            // If there are no extras or the key is missing, openJson stays the empty string, and
            // that empty value is still recorded on the next line.
            openJson = it.getString("EXTRA_SPLASH_OPEN_JSON", "")
        }
        getCrashlytics().setCustomKey("IN_APP_OPEN_JSON", openJson)
        presenter.showStatus()
        presenter.hideStatus()
    }

    override fun getScreenName(): String = "Splash"

    override fun onLoadStarted() {
        startActivity(LoginActivity.newIntent(this, false))
        finish()
    }

    override fun onLoadFinished() {
        startActivity(LoadActivity.createIntentWithJson(this, false, openJson))
        finish()
    }

    override fun setLoading(is_loading: Boolean) {
        startActivity(MainActivity.newIntent(this, openJson, is_loading, false))
        finish()
    }

    override fun onRetry() {
        startActivity(WelcomeActivity.newIntent(this))
        finish()
    }

    override fun setCount(count: Int) {
        showToast(count)
    }

    override fun getQuery(): String {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // From API 24 the first entry of the system locale list is used. This reads the system
            // configuration, not the app's, so a locale applied through setQuery does not change
            // the result.
            Resources.getSystem().configuration.locales.get(0).language
        } else {
            Locale.getDefault().language
        }
    }

    override fun setQuery(localeValue: String) {
        setAppLocale(localeValue)
    }

    companion object {

        /**
         * Runs once when the class is initialized, so vector drawables from resources are enabled
         * before any instance exists.
         */
        init {
            AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        }

        fun createIntent(context: Context, openJson: String): Intent {
            // CLEAR_TASK together with NEW_TASK clears the existing task, so the splash becomes
            // its only activity and back cannot return to earlier screens.
            return Intent(context, SplashActivity::class.java)
                .putExtra("EXTRA_SPLASH_OPEN_JSON", openJson)
                .setFlags(
                    Intent.FLAG_ACTIVITY_CLEAR_TOP or
                            Intent.FLAG_ACTIVITY_CLEAR_TASK or
                            Intent.FLAG_ACTIVITY_NEW_TASK
                )
        }
    }
}
