/*
 * Base activity that sets the app locale on request and saves and restores state through a
 * StateManager. onCreate restores state, attaches the manager and then calls init on the injected
 * BasicView. On resume it reports a non-empty screen name to analytics, and on destroy it disposes
 * the Rx subscriptions.
 */
package app.ui

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import contract.LocaleSetter
import contract.ScreenReporter
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.setAppLocale
import app.presenter.view2.BasicView
import io.reactivex.disposables.CompositeDisposable
import util.StateManager

abstract class BaseActivity :
    AppCompatActivity(),
    LocaleSetter,
    ScreenReporter {

    override fun setLanguage(language: String) {
        setAppLocale(language)
    }

    protected val disposables = CompositeDisposable()

    private val stateManager = StateManager()

    /**
     * Must be assigned before a subclass calls super.onCreate, because onCreate calls init on it;
     * an unset value throws UninitializedPropertyAccessException there.
     */
    lateinit var basicPresenter: BasicView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // restoreState is open, so a subclass override runs here, before the manager attaches and
        // before init.
        restoreState(savedInstanceState)
        stateManager.attach(this)
        basicPresenter.init()
    }

    open fun setupViews() {}

    override fun onDestroy() {
        super.onDestroy()
        // Once disposed, a CompositeDisposable disposes anything added to it later right away.
        disposables.dispose()
    }

    override fun onResume() {
        super.onResume()
        val screenName = getScreenName()
        // An empty screen name skips the analytics report.
        if (screenName.isNotEmpty()) {
            EvoApplication.getAnalyticsInstance(this).setCurrentScreen(this, screenName, screenName)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        stateManager.save(outState)
    }

    open fun restoreState(bundle: Bundle?) {
        stateManager.restore(bundle)
    }
}
