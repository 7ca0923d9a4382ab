/*
 * The click listeners drive LoginPresenter, and the results come back through the ScreenView
 * methods. Each result either ends the wait or starts the next screen. setLoading pairs the
 * progress dialog with the app-wide input hold, so the two are always set and cleared together.
 * The registration and recovery buttons set the hold alone, and onResume releases it when this
 * screen returns to the front.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import app.login.LoginPresenter
import app.presenter.view.ScreenView
import app.state2.Observable
import app.ui.base.BaseToolbarActivity
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.DialogFactory
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.togglePasswordVisibility
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout

/**
 * Sign in by e-mail and password or by Facebook, with the ways on to registration and password
 * recovery. Once signed in, the presenter's results open the catalog download (showProgress) or
 * the main screen (setRefreshing); code 169, an unconfirmed e-mail, opens the resend screen.
 */
class LoginActivity : BaseToolbarActivity(), ScreenView, LoadingScreen {

    /**
     * Set by the injection in onCreate; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: LoginPresenter

    /**
     * Views are looked up lazily by id and typed as nullable, so every use below goes through a
     * safe call.
     */
    private val parentContainer: LinearFlipLayout? by activityViewLazy(R.id.login_parent_container)
    private val toolbar: View? by activityViewLazy(R.id.toolbar)
    private val contentContainer: View? by activityViewLazy(R.id.login_content_container)
    private val emailEnter: EditText? by activityViewLazy(R.id.login_email_enter)
    private val passwordEnter: EditText? by activityViewLazy(R.id.login_password_enter)
    private val showImage: ImageView? by activityViewLazy(R.id.login_show_image)
    private val enterButton: View? by activityViewLazy(R.id.login_enter_button)
    private val facebookButton: View? by activityViewLazy(R.id.login_facebook_button)
    private val registrationButton: View? by activityViewLazy(R.id.login_registration_button)
    private val forgotButton: View? by activityViewLazy(R.id.login_forgot_button)
    /**
     * Created on first access and reused for every request.
     */
    private val progressDialog: ProgressDialog? by lazy { DialogFactory.createProgressDialog(this) }

    companion object {

        /**
         * With clearTask the screens below are dropped, as after logging out.
         */
        fun newIntent(context: Context, clearTask: Boolean): Intent {
            val intent = Intent(context, LoginActivity::class.java)
            // NEW_TASK with CLEAR_TASK finishes every activity in the task before this one starts,
            // so login becomes the root.
            if (clearTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            return intent
        }
    }

    /**
     * The flip layout serves as the root container that LoadingScreen asks for.
     */
    override val rootLayout get() = parentContainer
    override fun getScreenName(): String = "Login"

    /**
     * A missing view or an empty field yields an empty string, which is still passed to
     * registration, recovery and the resend screen.
     */
    private val email: String get() = emailEnter?.text?.toString().orEmpty()

    /**
     * hide keeps the dialog for the next request; only onDestroy dismisses it.
     */
    private fun setLoading(loading: Boolean) {
        if (loading) {
            progressDialog?.show()
            showLoading()
        } else {
            progressDialog?.hide()
            hideLoading()
        }
    }

    /**
     * Called on background taps, before each sign-in and on pause.
     */
    private fun hideKeyboard() {
        clearFocusAndHideKeyboard(emailEnter, passwordEnter)
    }

    private fun setupListeners() {
        contentContainer?.setOnClickListener { hideKeyboard() }
        // Toggles the password field's visibility, with showImage passed along with it.
        showImage?.setOnClickListener { passwordEnter.togglePasswordVisibility(showImage) }
        enterButton?.setOnClickListener {
            // A missing password view ends the click, but an empty password still goes to the
            // presenter.
            val password = passwordEnter?.text?.toString() ?: return@setOnClickListener
            hideKeyboard()
            // The wait starts before the request; one of the result methods below then ends it or
            // leaves the screen.
            setLoading(true)
            presenter.signInWithCredentials(email, password)
        }
        facebookButton?.setOnClickListener {
            hideKeyboard()
            // The presenter gets the activity itself, and onActivityResult forwards every result
            // to it.
            presenter.signInWithOtherProvider(this)
        }
        registrationButton?.setOnClickListener {
            // Only the input hold is set here, not the dialog, and the typed e-mail is carried
            // over.
            showLoading()
            startActivity(RegistrationActivity.newIntent(this, email))
        }
        forgotButton?.setOnClickListener {
            showLoading()
            startActivity(PasswordForgotActivity.newIntent(this, email))
        }
    }

// The presenter's results

    override fun showRetry() = setLoading(true)

    /**
     * Ends the wait without leaving the screen.
     */
    override fun hideProgress() = setLoading(false)

    /**
     * Finishing removes login from the back stack once LoadActivity is open.
     */
    override fun showProgress() {
        startActivity(LoadActivity.createIntent(this, false))
        finish()
    }

    /**
     * The refreshing flag goes to MainActivity together with an empty string and true, and login
     * then finishes.
     */
    override fun setRefreshing(refreshing: Boolean) {
        startActivity(MainActivity.newIntent(this, "", refreshing, true))
        finish()
    }

    /**
     * Unlike the signed-in paths, this keeps login under the resend screen, so back returns here.
     */
    override fun showEmpty() {
        setLoading(false)
        startActivity(EmailResendActivity.createIntent(this, email))
    }

    /**
     * Generic failure: the wait ends and a fixed login error message is shown.
     */
    override fun showError() {
        setLoading(false)
        DialogHelper.showMessage(this, getString(R.string.first_run_login_error))
    }

    /**
     * handleError is an extension on CompositeDisposable, so it is reached through the activity's
     * disposables; it chooses the dialog from the state.
     */
    override fun attach(observable: Observable) {
        setLoading(false)
        disposables.handleError(observable, this)
    }

    /**
     * Marks the Facebook button while a Facebook session is open.
     */
    override fun setEnabled(enabled: Boolean) {
        // isActivated only changes how the button is drawn; the button stays clickable.
        facebookButton?.isActivated = enabled
    }

    override fun clearContent() {
        // Only the password is cleared, so the e-mail stays for the next try.
        passwordEnter?.setText("")
    }

//The Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, as in the other account screens.
        EvoApplication.diComponent
            .loginActivityBuilder()
            .activity(this)
            .build()
            .inject(this)

        super.onCreate(savedInstanceState)

        // The layout is set first, since the view lookups used by setupListeners and setupViews
        // read from it.
        setContentView(R.layout.activity_login)
        setupToolbar(R.string.first_run_login)
        setupListeners()
        setupViews()
        // Asks the presenter for the first state once the listeners and views are ready.
        presenter.showLoginOptions()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the presenter, whatever its request code.
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // The dialog is dismissed before super.onDestroy so it does not outlive its window; the
        // presenter is released last.
        progressDialog?.dismiss()
        super.onDestroy()
        presenter.release()
    }

    override fun onPause() {
        super.onPause()
        // The keyboard is closed whenever the screen leaves the foreground.
        hideKeyboard()
    }

    override fun onResume() {
        super.onResume()
        // Releases any input hold left by the registration or recovery buttons. The progress
        // dialog is not touched here.
        hideLoading()
    }

    /**
     * Every startActivity(Intent) call on this activity slides in from the right, including the
     * result paths that then finish.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        ActivityTransitions.slideInFromRight(this)
    }

    override fun setupViews() {
        super.setupViews()
        // The toolbar is padded for the top inset and the flip layout for the bottom one.
        toolbar?.applyInsetsToPadding(Edge.TOP)
        parentContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }
}
