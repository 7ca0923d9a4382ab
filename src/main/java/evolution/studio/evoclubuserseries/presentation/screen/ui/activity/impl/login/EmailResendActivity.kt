/*
 * Shows a screen from which the user can resend a password-reset request for an email passed in
 * through the launch intent. The presenter is injected first and the email is read from the
 * extras. The send button then shows the progress dialog and the loading overlay, and calls
 * requestPasswordReset. Results come back through detach, which clears loading and shows a confirm
 * dialog that finishes the screen, or through attach with an error, which clears loading and
 * passes the error to handleError.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseToolbarActivity
import app.dialog.ConfirmDialogLauncher
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.createProgressDialog
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import app.presenter.view.LoadableView
import app.login.ForgotPasswordContract
import app.state2.Observable

class EmailResendActivity : BaseToolbarActivity(), LoadableView, LoadingScreen {

    /**
     * Assigned by the injection in onCreate, so a click or onDestroy before that would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: ForgotPasswordContract

    private val resendParentContainer: LinearFlipLayout by activityViewLazy(R.id.resend_parent_container)
    private val toolbar: Toolbar? by activityViewLazy(R.id.toolbar)
    private val resendContentContainer: ViewGroup? by activityViewLazy(R.id.resend_content_container)
    private val resendSendButton: View? by activityViewLazy(R.id.resend_send_button)

    private val confirmDialogLauncher by lazy { ConfirmDialogLauncher(supportFragmentManager) }
    private val progressDialog: ProgressDialog? by lazy { createProgressDialog(this) }

    /**
     * Stays empty when the intent has no extras or lacks the key, and that empty value is still
     * sent on click.
     */
    private var email: String = ""

    override fun getScreenName(): String = "Registration Error"

    override val rootLayout get() = resendParentContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Builds the screen's component with this activity and injects it, which sets presenter
        // before any click handler is wired.
        EvoApplication.diComponent.emailResendActivityBuilder().activity(this).build().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_resend)

        intent.extras?.also {
            // The key must match the one written by createIntent.
            email = it.getString("EXTRA_LOGIN_EMAIL", "")
        }
        setupToolbar(R.string.first_run_registration_error)
        setupSendClick()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun onResume() {
        super.onResume()
        // Clears only the overlay on every resume; the progress dialog is left as it was.
        hideLoading()
    }

    /**
     * Keeps the progress dialog and the loading overlay in step, so callers toggle both with one
     * call.
     */
    private fun setLoading(status: Boolean) {
        when (status) {
            true -> {
                progressDialog?.show()
                showLoading()
            }
            false -> {
                progressDialog?.hide()
                hideLoading()
            }
        }
    }

    private fun setupSendClick() {
        resendSendButton?.setOnClickListener {
            setLoading(true)
            presenter.requestPasswordReset(email)
        }
    }

    override fun setupViews() {
        super.setupViews()
        toolbar?.applyInsetsToPadding(Edge.TOP)
        resendContentContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun finish() {
        super.finish()
        showLoading()
        ActivityTransitions.slideInFromLeft(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        showLoading()
        ActivityTransitions.slideInFromLeft(this)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        ActivityTransitions.slideInFromRight(this)
    }

    override fun detach() {
        setLoading(false)

        // Holds the dialog until the activity is resumed, so its fragment transaction is not run
        // while the activity is paused.
        lifecycleScope.launchWhenResumed {
            confirmDialogLauncher.showConfirmDialog { this@EmailResendActivity.finish() }
        }
    }

    override fun attach(error: Observable) {
        setLoading(false)
        disposables.handleError(error, this)
    }

    companion object Launcher {

        /**
         * Stores the email under the key that onCreate reads back.
         */
        fun createIntent(context: Context, email: String): Intent {
            return Intent(context, EmailResendActivity::class.java)
                .putExtra("EXTRA_LOGIN_EMAIL", email)
        }
    }
}
