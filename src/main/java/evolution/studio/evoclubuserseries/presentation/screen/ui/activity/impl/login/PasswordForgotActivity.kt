/*
 * Shows a screen where the user enters an email and asks for a sign-in link to recover access.
 * onCreate injects the presenter and then wires the form: the send button is enabled only for
 * non-empty text, and a click shows loading and passes the email to presenter.signInWithEmailLink.
 * The presenter answers through attach, which clears loading and passes the error on, or through
 * detach, which clears loading and shows an info dialog that closes the screen. A window-insets
 * listener on the root layout pads its bottom and hides the help text while the keyboard takes up
 * space.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.lifecycleScope
import app.ui.base.BaseToolbarActivity
import app.dialog.ConfirmDialogLauncher
import app.state2.Observable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.DialogFactory
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import app.login.EmailSignInContract
import app.presenter.view.ItemsView

class PasswordForgotActivity : BaseToolbarActivity(), ItemsView, LoadingScreen {

    companion object {

        /**
         * The extra key must match the one read in setupEmailForm; a null email leaves the field
         * empty there.
         */
        fun newIntent(context: Context, email: String?): Intent =
            Intent(context, PasswordForgotActivity::class.java).putExtra("EXTRA_LOGIN_EMAIL", email)
    }

    /**
     * Set by the injection in onCreate. If it were read before then, as lateinit it would throw,
     * so a send click must come after onCreate.
     */
    lateinit var presenter: EmailSignInContract

    private val parentContainer: LinearFlipLayout? by activityViewLazy(R.id.forgot_parent_container)
    private val toolbar: View? by activityViewLazy(R.id.toolbar)
    private val contentContainer: LinearLayout? by activityViewLazy(R.id.forgot_content_container)
    private val emailInput: EditText? by activityViewLazy(R.id.forgot_email_enter)
    private val sendButton: View? by activityViewLazy(R.id.forgot_send_button)
    private val helpText: View? by activityViewLazy(R.id.help_text)

    /**
     * Lazy, so the launcher is only built the first time detach shows the info dialog.
     */
    private val dialogManager by lazy { ConfirmDialogLauncher(supportFragmentManager) }

    /**
     * Drives both indicators together, the progress dialog and the LoadingScreen one, so they
     * never disagree.
     */
    private fun setLoading(v:Boolean) {
        if (v) { progressDialog?.show(); showLoading() } else { progressDialog?.hide(); hideLoading() }
    }

    /**
     * Passing true drops the help text and centres the content; false restores the help text and
     * the default gravity.
     */
    private fun setHelpTextHidden(isCentered: Boolean) {
        helpText?.visibility = if (isCentered) View.GONE else View.VISIBLE
        contentContainer?.gravity = if (isCentered) Gravity.CENTER else Gravity.NO_GRAVITY
    }

    private val progressDialog: ProgressDialog? by lazy { DialogFactory.createProgressDialog(this) }

    /**
     * Green and enabled for any non-empty text, grey and disabled for "". For example, typing "a"
     * enables the button and deleting it disables it again. Nothing changes if the field is
     * missing.
     */
    private fun updateSendButton() {
        emailInput?.text?.toString()?.let { email ->
            (email.isNotEmpty()).let {
                sendButton?.apply {
                    isEnabled = it
                    setBackgroundResource(
                        when {
                            it -> R.drawable.se_button_green
                            else -> R.drawable.se_button_grey
                        }
                    )
                }
            }
        }
    }

    private fun hideKeyboard() {
        clearFocusAndHideKeyboard(emailInput)
    }

    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenter is set before any view callback can
        // use it.
        EvoApplication.diComponent.passwordForgotActivityBuilder()
            .activity(this)
            .build().inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_recovery)
        setupToolbar(R.string.first_run_forgot_title)
        setupEmailForm()
        setupViews()
    }

    private fun setupEmailForm() {
        contentContainer?.setOnClickListener { hideKeyboard() }
        emailInput?.addTextWatcher(on = { updateSendButton() })
        // Prefills the field from newIntent's extra. The explicit update sets the button colour
        // for that text; without the extra, the button keeps its layout state until typing starts.
        intent.extras?.getString("EXTRA_LOGIN_EMAIL")?.let { email ->
            emailInput?.setText(email)
            updateSendButton()
        }
        sendButton?.setOnClickListener {
            // A missing field ends the click with no request. Empty text cannot arrive here
            // because the button is then disabled.
            val email = emailInput?.text?.toString() ?: return@setOnClickListener
            hideKeyboard()
            setLoading(true)
            presenter.signInWithEmailLink(email)
        }
    }

    /**
     * Error path: loading is cleared first so the error handling shows over an idle screen.
     */
    override fun attach(error: Observable) {
        setLoading(false)
        disposables.handleError(error, view = this)
    }

    /**
     * Success path: the help text is forced visible, and closing the info dialog finishes the
     * activity.
     */
    override fun detach() {
        setLoading(false)
        helpText?.visibility = View.VISIBLE
        // The dialog waits until the activity is resumed, so a result that arrives while it is
        // paused is shown when the user comes back.
        lifecycleScope.launchWhenResumed {
            dialogManager.showInfoDialog {
                finish()
            }
        }
    }

    override val rootLayout get() = parentContainer

    // -------------------------------------------------------------------------
    // Overrides
    // -------------------------------------------------------------------------

    override fun getScreenName(): String = "Forgot Password"

    /**
     * Loading shown when leaving is cleared by onResume if the activity returns to the front.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        showLoading()
        ActivityTransitions.slideInFromLeft(this)
    }

    override fun finish() {
        super.finish()
        showLoading()
        ActivityTransitions.slideInFromLeft(this)
    }

    override fun startActivity(intent: android.content.Intent) {
        super.startActivity(intent)
        ActivityTransitions.slideInFromRight(this)
    }

    override fun onPause() { super.onPause(); hideKeyboard() }

    override fun onResume() { super.onResume(); hideLoading() }

    override fun setupViews() {
        super.setupViews()

        toolbar?.applyInsetsToPadding(Edge.TOP)

        // Holds the first insets only; every later dispatch is compared against its bottom value.
        var lastInsetsState: WindowInsetsCompat? = null
        rootLayout?.let { flipLayout ->
            var isInitialWindowKeyboardShown = true
            // Captured once, before the listener exists, so each dispatch works from the padding
            // the layout had at setup.
            val initialBottomPaddingRect = flipLayout.getPadding()
            flipLayout.getMargins()
            ViewCompat.setOnApplyWindowInsetsListener(flipLayout) { v, insets ->
                v.applyInsetToPadding(Edge.BOTTOM, insets, initialBottomPaddingRect)

                // The first insets are remembered; later ones are compared with them to tell whether the keyboard is open
                if (isInitialWindowKeyboardShown) {
                    lastInsetsState = insets
                } else if (lastInsetsState?.systemWindowInsetBottom != insets.systemWindowInsetBottom) {
                    setHelpTextHidden(true)
                } else if (lastInsetsState?.systemWindowInsetBottom == insets.systemWindowInsetBottom) {
                    setHelpTextHidden(false)
                    hideKeyboard()
                }
                // Only the first dispatch is recorded. After this, every call falls through to the
                // comparisons above.
                if (isInitialWindowKeyboardShown) {
                    isInitialWindowKeyboardShown = false
                }
                insets
            }
            flipLayout.requestInsetsWhenAttached()
        }
    }

}
