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
import evolution.studio.evoclubuserseries.application.utils.applyCloseTransition
import evolution.studio.evoclubuserseries.application.utils.applyOpenTransition
import evolution.studio.evoclubuserseries.application.utils.applyWindowInsets
import evolution.studio.evoclubuserseries.application.utils.createProgressDialog
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import app.presenter.view.LoadableView
import presenter.EmailResendPresenter
import app.state2.Observable

class EmailResendActivity : BaseToolbarActivity(), LoadableView {

    lateinit var presenter: EmailResendPresenter

    private val resendParentContainer: LinearFlipLayout by activityViewLazy(R.id.resend_parent_container)
    private val toolbar: Toolbar? by activityViewLazy(R.id.toolbar)
    private val resendContentContainer: ViewGroup? by activityViewLazy(R.id.resend_content_container)
    private val resendSendButton: View? by activityViewLazy(R.id.resend_send_button)

    private val confirmDialogLauncher by lazy { ConfirmDialogLauncher(supportFragmentManager) }
    /**
     * When this is null, show and hide are skipped.
     */
    private val progressDialog: ProgressDialog? by lazy { createProgressDialog(this) }

    private var email: String = ""

    override fun screenName(): String = "Registration Error"

    override fun flipContainer(): LinearFlipLayout = resendParentContainer

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so the lateinit presenter is set before any later
        // call reads it. onDestroy would throw if it were not.
        EvoApplication.appComponent().emailResendComponentBuilder().activity(this).build().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_resend)

        intent.extras?.also {
            // Without the extra, email stays empty and that empty string is what gets resent.
            email = it.getString("EXTRA_LOGIN_EMAIL", "")
        }
        setupToolbar(R.string.first_run_registration_error)
        setupSendClick()
        setupViews()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.destroy()
    }

    override fun onResume() {
        super.onResume()
        detachView()
    }

    private fun setLoading(status: Boolean) {
        when (status) {
            true -> {
                progressDialog?.show()
                attachView()
            }
            false -> {
                progressDialog?.hide()
                detachView()
            }
        }
    }

    private fun setupSendClick() {
        resendSendButton?.setOnClickListener {
            // The progress dialog is shown before the request starts, and both presenter callbacks
            // hide it again.
            setLoading(true)
            presenter.resendEmail(email)
        }
    }

    override fun setupViews() {
        super.setupViews()
        toolbar?.applyWindowInsets(Edge.TOP)
        resendContentContainer?.applyWindowInsets(Edge.BOTTOM)
    }

    override fun finish() {
        super.finish()
        attachView()
        applyCloseTransition(this)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        attachView()
        applyCloseTransition(this)
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        applyOpenTransition(this)
    }

    override fun detach() {
        setLoading(false)

        // launchWhenResumed holds the dialog until the screen is resumed, so no fragment
        // transaction is committed after state is saved. Confirming the dialog finishes this
        // screen.
        lifecycleScope.launchWhenResumed {
            confirmDialogLauncher.showConfirmDialog { this@EmailResendActivity.finish() }
        }
    }

    /**
     * On error the screen stays open, unlike detach, which leads to finishing.
     */
    override fun attach(error: Observable) {
        setLoading(false)
        disposables.showError(error, this)
    }

    companion object Launcher {

        /**
         * The extra key must match the one read in onCreate, or the screen resends an empty email.
         */
        fun createIntent(context: Context, email: String): Intent {
            return Intent(context, EmailResendActivity::class.java)
                .putExtra("EXTRA_LOGIN_EMAIL", email)
        }
    }
}
