/*
 * Settings screen that wires each row of the layout to an action. Rows open the language or
 * feedback dialogs, push the profile or about fragment through the hosting context, or hand off to
 * the injected presenter. The presenter reports back through the AuthCallback and ExtendedFeedView
 * overrides here, which show dialogs or toasts, open a web page, or restart into LoadActivity.
 * injectComponent must run before any row is clicked, because presenter is lateinit and is
 * assigned only through the injected component's accept call.
 */
package app.profile

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import app.dialog.DialogLauncher
import app.di4.ComponentProvider
import app.feed.view.ExtendedFeedView
import app.view.ContentPresenter
import app.auth.AuthCallback
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import loading.LoadingController
import navigation.HostCallbacks
import web.PolicyOpener

class SettingsFragment : BaseSettingsFragment(), AuthCallback, ExtendedFeedView {

    override val layoutResId: Int = R.layout.fragment_settings

    /**
     * Views are looked up by id through fragmentViewBinding, and click setup uses safe calls, so a
     * missing view just leaves that row without a listener.
     */
    val parentContainer by fragmentViewBinding<LinearFlipLayout>(R.id.settings_parent_container)
    private val updateContainer by fragmentViewBinding<View>(R.id.update_catalog_container)
    private val profileContainer by fragmentViewBinding<View>(R.id.profile_container)
    private val languageContainer by fragmentViewBinding<View>(R.id.language_container)
    private val aboutContainer by fragmentViewBinding<View>(R.id.about_container)
    private val helpContainer by fragmentViewBinding<View>(R.id.help_container)
    private val feedbackContainer by fragmentViewBinding<View>(R.id.feedback_container)
    private val policyContainer by fragmentViewBinding<View>(R.id.policy_container)
    private val logoImage by fragmentViewBinding<View>(R.id.logo_image)

    private val browser = PolicyOpener()
    /**
     * Created lazily so that childFragmentManager is read only when a dialog is first shown.
     */
    private val childAdapter: DialogLauncher by lazy { DialogLauncher(childFragmentManager) }
    lateinit var presenter: ContentPresenter

    /**
     * Null when the hosting context does not implement HostCallbacks; then the profile and about
     * clicks only hide progress and navigate nowhere.
     */
    private val navigator: HostCallbacks?
        get() = context as? HostCallbacks

    override fun onScreenReady() = showProgress()
    override fun showProgress() = super<ExtendedFeedView>.showProgress()
    /**
     * launchWhenResumed holds the info dialog until the fragment is resumed, so a call made while
     * paused shows the dialog after the fragment resumes.
     */
    override fun showLoading() { lifecycleScope.launchWhenResumed { childAdapter.showInfoDialog() } }
    override fun hideProgress() = super<ExtendedFeedView>.hideProgress()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Progress is shown both here and from onScreenReady, and LoadingController is enabled
        // each time the view is created.
        showProgress()
        LoadingController.getInstance().setEnabled(true)
    }

    override fun injectComponent(appComponent: ComponentProvider) {
        super.injectComponent(appComponent)

        // Builds a component with this fragment as its listener and lets it inject into this
        // fragment, which is the step that assigns presenter.
        appComponent.itemCallbackBuilder()
            .setListener(this)
            .build()
            .accept(this)
    }

    override fun showRetry() {
        context?.let { DialogHelper.showNoInternetError(it) }
    }

    override fun setupToolbar() {
        super.setupToolbar()
        toolbarTitle?.setText(R.string.title_settings)
    }

    override fun bindViews(view: View) {
        super.bindViews(view)

        // Without an attached context or activity, no click listeners are set at all.
        val context = context ?: return
        val activity = activity ?: return

        languageContainer?.setOnClickListener { DialogHelper.showLanguageDialog(activity) }
        updateContainer?.setOnClickListener {
                presenter.close() }

        profileContainer?.setOnClickListener {
            hideProgress()
            navigator?.navigateTo(ProfileFragment(), true)
        }

        helpContainer?.setOnClickListener {
            presenter.showNoNetwork() }

        feedbackContainer?.setOnClickListener {
            // The dialog callback receives a view. Anything other than an EditText is ignored;
            // otherwise its text is passed to the presenter.
            DialogHelper.showFeedbackDialog(context) {
                val text = (it as? EditText)?.text?.toString() ?: return@showFeedbackDialog
                presenter.showToast(text)
            } }

        policyContainer?.setOnClickListener {
            presenter.refresh()
        }

        aboutContainer?.setOnClickListener {
            hideProgress()
            navigator?.navigateTo(AboutFragment(), true)
        }
    }

    override fun hideRetry() {
        context?.let { context -> context.showToast(R.string.settings_feedback_error, Toast.LENGTH_LONG) }
    }

    override fun setBusy(isRussian: Boolean) {
        val context = context ?: return
        // The flag chooses between the Russian and the English page, which is then opened through
        // the PolicyOpener. setLoadingState below does the same for a second pair of pages.
        val url = if (isRussian) "https://vendor.example/ru/policy.html" else "https://vendor.example/en/policy.html"
        browser.open(context, createViewIntent(url, false))
    }

    override fun setLoadingState(isRussian: Boolean) {
        val context = context ?: return
        val url = if (isRussian) "https://vendor.example/ru/faq.html" else "https://vendor.example/en/faq.html"
        browser.open(context, createViewIntent(url, false))
    }

    override fun showNoData() {
        val context = context ?: return
        // Starts LoadActivity with its flag set to true, then finishes the hosting activity.
        startActivity(LoadActivity.createIntent(context, true))

        activity?.finish()
    }

}
