/*
 * Hosts a fragment-based connection flow that starts on ConnectFragment and switches to a PIN
 * screen, a table chooser or an error screen as fragment callbacks fire. It forwards the user's
 * position, PIN, table and console choices to the injected ConnectContract presenter. The
 * presenter is registered on the event bus only between onResume and onPause, and it is released
 * in onDestroy. Every screen change goes through replaceFragment.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.callbacks2.ContentCallbacks
import app.song.Console
import app.ui.BaseActivity
import connect.ConnectFragment
import connect.ErrorFragment
import connect.PinConnectFragment
import connect.TableChooseFragment
import contract.ConnectContract
import eventbus.EventSink
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import javax.inject.Inject
import web.PolicyOpener

class ConnectActivity : BaseActivity(), ContentCallbacks, ContentCallbacks.FragmentCallbacks {

    private val fragmentContainerView: View by lazy { findViewById<View>(R.id.fragment_container) }

    private val urlOpener = PolicyOpener()

    @Inject
    lateinit var presenter: ConnectContract

    @Inject
    lateinit var busManager: EventSink
    override fun getScreenName(): String = "ConnectActivity"

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenter and busManager are set before any
        // later lifecycle step uses them.
        EvoApplication.diComponent.connectComponentBuilder().setActivity(this).build().inject(this)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_connect)
        setupViews()
        replaceFragment(ConnectFragment(), false)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
        presenter.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        busManager.unregister(presenter)
        presenter.onDestroy()
    }

    override fun onBackPressed() {
        val currentFragment = getCurrentFragment()
        
        // onBack adds the PIN screen to the back stack, so default handling pops back to the
        // previous fragment. On any other screen, back closes the activity.
        if (currentFragment is PinConnectFragment) {
            super.onBackPressed()
        } else {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        busManager.register(presenter)
        presenter.retryConnection()
    }

    override fun finish() {
        super.finish()
        // Every close, including the one triggered by back navigation, runs the slideInFromLeft
        // transition.
        ActivityTransitions.slideInFromLeft(this)
    }

    override fun onPositionSelected(position: Int) {
        replaceFragment(TableChooseFragment.newInstance(position))
    }

    override fun onItemSelected(console: Console?) {
        presenter.sendConsoleConnect(console!!)
    }

    override fun onRetry() {
        DialogHelper.showOrderError(this)
    }

    override fun onDismiss() {
        replaceFragment(ErrorFragment())
    }

    override fun replaceFragment(fragment: Fragment, addToBackStack: Boolean) {
        // launchWhenStarted waits until the activity is at least started. A commit that still
        // throws IllegalStateException is logged rather than crashing. Every fragment is added
        // under the same getScreenName tag.
        lifecycleScope.launchWhenStarted {
            try {
                val transaction = supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment, getScreenName())
                
                if (addToBackStack) {
                    transaction.addToBackStack(null)
                }
                
                transaction.commit()
            } catch (exception: IllegalStateException) {
                LogUtils.logThrowable(exception)
            }
        }
    }

    override fun onTitleChanged(pin: String) {
        presenter.sendPin(pin)
    }

    override fun onBack() {
        replaceFragment(PinConnectFragment(), true)
    }

    private fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

    override fun onClose() {
        // presenter.isAutoConnect chooses between two FAQ page addresses, and the chosen page
        // opens through PolicyOpener.
        val url = if (presenter.isAutoConnect()) "https://vendor.example/ru/faq.html" else "https://vendor.example/en/faq.html"

        urlOpener.open(this, createViewIntent(url, false))
    }

    override fun onTabSelected(position: Int) {
        presenter.selectTable(position)
    }

    /**
     * When visible is true, the keyboard is hidden and the table chooser for position replaces the
     * current screen. When it is false, a wrong-PIN dialog is shown and, if the PIN screen is
     * current, its entry is cleared.
     */
    override fun onVisibilityChanged(visible: Boolean, position: Int) {
        if (visible) {
            hideKeyboard()
            replaceFragment(TableChooseFragment.newInstance(position))
            return
        }

        DialogHelper.showWrongPinError(this)

        val currentFragment = getCurrentFragment()

        if (currentFragment is PinConnectFragment) {
            currentFragment.clearPin()
        }
    }

    override fun setupViews() {
        super.setupViews()
        // Bottom window insets become margins on the fragment container so its content stays clear
        // of them.
        fragmentContainerView.applyInsetsToMargins(Edge.BOTTOM)
    }
}
