package app.ui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import contract.ScreenReporter
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.application.EvoApplication
import navigation.HostCallbacks
import host.HostPresenter
import app.presenter.view2.BaseView
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import loading.LoadingController
import toolbar.ToolbarControl

abstract class BaseScreenFragment :
    Fragment(),
    ScreenListener,
    ScreenReporter {

    private var presenter: BaseView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection runs in onCreate, before any view exists, using the application-wide
        // component.
        injectComponent(EvoApplication.diComponent)
    }

    open fun onInitViews() {}

    open fun injectComponent(component: ComponentProvider) {
        // Default No-Op
    }

    /**
     * Forwards to Fragment.onViewCreated, then initialises views and keeps the presenter so
     * onDestroyView can release it.
     */
    open fun bindView(view: View, bundle: Bundle?, presenter: BaseView?) {
        super.onViewCreated(view, bundle)
        onInitViews()
        this.presenter = presenter
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter?.release()
    }

    override fun onResume() {
        super.onResume()
        val root = activity ?: return
        // An empty screen name is treated as absent, and nothing is reported.
        val screenName = getScreenName().ifEmpty { null } ?: return
        EvoApplication.getAnalyticsInstance(root).setCurrentScreen(root, screenName, screenName)
    }

    override fun onScreenReady() {}

    /**
     * Returns null when the context does not implement the interface or the fragment is detached.
     */
    protected fun getActivityHost(): HostCallbacks? = context as? HostCallbacks

    protected fun getFragmentHost(): ToolbarControl.HeaderCallbacks? =
        context as? ToolbarControl.HeaderCallbacks

    protected fun getActivityRouter(): HostPresenter? = context as? HostPresenter

    /** Before leaving this screen for another: the soft keyboard of a search input is closed. */
    protected fun onBackNavigate() {
        activity?.hideKeyboard()
    }

    /** The loading state is over: user input is taken again app-wide. */
    open fun hideLoading() = LoadingController.getInstance().setLoading(true)

    /** The error state is left for a new load: user input is held until the load ends. */
    open fun hideError() = LoadingController.getInstance().setLoading(false)

    // Property forms of the three getters above, for the screens that read them as properties.
    protected val activityHost: HostCallbacks? @JvmName("activityHostValue") get() = getActivityHost()

    protected val fragmentHost: ToolbarControl.HeaderCallbacks? @JvmName("fragmentHostValue") get() = getFragmentHost()

    protected val activityRouter: HostPresenter? @JvmName("activityRouterValue") get() = getActivityRouter()
}
