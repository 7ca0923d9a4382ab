/*
 * Runs the sign-up form: it collects name, email and password, hands them to the injected
 * presenter and reacts to the answer through the ResourceView callbacks. onCreate injects
 * dependencies, inflates the layout, wires the listeners and then sets up window insets. A finish
 * click shows loading and calls register. The presenter then replies through one callback: a
 * message, a shaken field, an error, or showContent, which opens RegistrationEndActivity. A
 * window-insets listener watches the bottom inset to switch the logo and the field alignment while
 * the keyboard opens and closes.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.content.Context
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.Rect
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import app.ui.base.BaseToolbarActivity
import app.presenter.view.ResourceView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.DialogFactory
import evolution.studio.evoclubuserseries.application.utils.DialogHelper
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.togglePasswordVisibility
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout
import javax.inject.Inject
import app.login.RegistrationContract
import app.state2.Observable

class RegistrationActivity : BaseToolbarActivity(), ResourceView, LoadingScreen {

	/**
	 * Assigned by the injection at the top of onCreate; register is called from the finish button
	 * and release from onDestroy.
	 */
	@Inject
	lateinit var presenter: RegistrationContract

	private val parentContainer by activityViewLazy<LinearFlipLayout>(R.id.registration_parent_container)
	private val toolbar by activityViewLazy<View>(R.id.toolbar)
	private val contentContainer by activityViewLazy<LinearLayout>(R.id.registration_content_container)
	private val nameEnter by activityViewLazy<EditText>(R.id.registration_name_enter)
	private val emailEnter by activityViewLazy<EditText>(R.id.registration_email_enter)
	private val passwordEnter by activityViewLazy<EditText>(R.id.registration_password_enter)
	private val showImage by activityViewLazy<ImageView>(R.id.registration_show_image)
	private val logoImage by activityViewLazy<View>(R.id.registration_logo_image)
	private val finishButton by activityViewLazy<View>(R.id.registration_finish_button)
	/**
	 * Created on first access; onDestroy dismisses it even if it was never shown, which creates it
	 * at that point.
	 */
	private val progressDialog by lazy { DialogFactory.createProgressDialog(this) }

	companion object {

		private const val EXTRA_LOGIN_EMAIL = "EXTRA_LOGIN_EMAIL"

		/**
		 * The email may be null; setupListeners then finds no string in the extras and leaves the
		 * email field empty.
		 */
		fun newIntent(context: Context, email: String?): Intent {
			return Intent(context, RegistrationActivity::class.java)
				.putExtra(EXTRA_LOGIN_EMAIL, email)
		}
	}

	override val rootLayout get() = parentContainer
	override fun getScreenName(): String = "Registration"

	/**
	 * Toggles the progress dialog and the LoadingScreen indicator together, so the two never
	 * disagree.
	 */
	private fun setLoading(loading: Boolean) {
	    when (loading) {
	        true -> {
	            progressDialog?.show()
	            showLoading()
	        }
	        else -> {
	            progressDialog?.hide()
	            hideLoading()
	        }
	    }
	}

	/**
	 * The flag comes from the insets listener: true when the bottom inset differs from the first
	 * one seen, false when it matches.
	 */
	private fun updateLayout(portrait: Boolean) {
		logoImage?.visibility = if (portrait) View.GONE else View.VISIBLE
		contentContainer?.run { gravity = if (portrait) Gravity.CENTER else Gravity.NO_GRAVITY }
	}

	/**
	 * mutate() gives this field its own drawable state, so the red tint does not spread to other
	 * views sharing the background; nothing in this class removes the tint.
	 */
	private fun showKeyboardTextError(text: EditText?) {
		if (text == null) return

		val colorFilter = getColorCompat(R.color.enter_error)
		text.background.mutate().setColorFilter(colorFilter, PorterDuff.Mode.SRC_ATOP)
		text.startAnimation(AnimationUtils.loadAnimation(this, R.anim.error_shake))
	}

	private fun hideKeyboard() {
		clearFocusAndHideKeyboard(nameEnter, emailEnter, passwordEnter)
	}

	/**
	 * All click listeners are attached before the early return on the last lines, so a missing
	 * email extra still leaves every button working.
	 */
	private fun setupListeners() {
		contentContainer?.setOnClickListener { hideKeyboard() }

		showImage?.setOnClickListener { passwordEnter.togglePasswordVisibility(showImage) }

		// If any field view is missing, the click is dropped silently. Loading is switched on
		// before register and switched off by whichever callback the presenter answers with.
		finishButton?.setOnClickListener {
			val name = nameEnter?.text?.toString() ?: return@setOnClickListener
			val email = emailEnter?.text?.toString() ?: return@setOnClickListener
			val password = passwordEnter?.text?.toString() ?: return@setOnClickListener

			hideKeyboard()
			setLoading(true)
			presenter.register(name, email, password)
		}

		val email = intent.extras?.getString(EXTRA_LOGIN_EMAIL) ?: return
		emailEnter?.setText(email)
	}

	override fun showToast(message: String) {
		setLoading(false)
		DialogHelper.showMessage(this, message)
	}

	/**
	 * Each of these callbacks clears loading and then shakes one field: showEmptyState the email,
	 * hideEmptyState the password, hideContent the name.
	 */
	override fun showEmptyState() {
		setLoading(false)
		showKeyboardTextError(emailEnter)
	}

	override fun hideEmptyState() {
		setLoading(false)
		showKeyboardTextError(passwordEnter)
	}

	/**
	 * Success path: it opens the end screen and finishes, so Back does not return to the form; the
	 * overridden startActivity and finish add the slide animations.
	 */
	override fun showContent() {
		progressDialog?.hide()
		hideLoading()
		startActivity(Intent(this, RegistrationEndActivity::class.java))
		finish()
	}

	override fun hideContent() {
		setLoading(false)
		showKeyboardTextError(nameEnter)
	}

	/**
	 * The error goes to the base class's disposables handler with this screen as its target.
	 */
	override fun attach(error: Observable) {
		setLoading(false)
		disposables.handleError(error, this)
	}

//The Activity

	override
	/**
	 * Injection comes first so the lateinit presenter is assigned before anything below can read
	 * it; reading it earlier would throw UninitializedPropertyAccessException.
	 */
	fun onCreate(savedInstanceState: Bundle?) {
		EvoApplication.diComponent
			.registrationActivityBuilder()
			.activity(this)
			.build()
			.inject(this)

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_registration)
		setupToolbar(R.string.first_run_registration)
		setupListeners()

		setupViews()
	}

	override
	/**
	 * The dialog is dismissed before super.onDestroy so it does not outlive the window; the
	 * presenter is released last.
	 */
	fun onDestroy() {
		progressDialog?.dismiss()
		super.onDestroy()

		presenter.release()
	}

	override
	fun onPause() {
		super.onPause()

		hideKeyboard()
	}

	override
	fun onResume() {
		super.onResume()

		hideLoading()
	}

	override
	fun startActivity(intent: Intent) {
		super.startActivity(intent)

		ActivityTransitions.slideInFromRight(this)
	}

	override
	/**
	 * Also reached from showContent. After the base finish, it shows the loading indicator and
	 * plays a left slide.
	 */
	fun finish() {
		super.finish()

		showLoading()
		ActivityTransitions.slideInFromLeft(this)
	}

	override
	fun onBackPressed() {
		super.onBackPressed()

		showLoading()
		ActivityTransitions.slideInFromLeft(this)
	}

//The Setup

	override
	/**
	 * The bottom inset becomes padding on top of the padding captured here, so repeated passes do
	 * not add up. For example, with prevPadding bottom 16 and an inset of 800, the padding is
	 * always 16 plus the current inset.
	 */
	fun setupViews() {
		super.setupViews()

		toolbar?.applyInsetsToPadding(Edge.TOP)

		parentContainer?.run {

			val prevPadding: Rect = getPadding()
			val prevMargins: Rect? = getMargins()
			var isFirstPass = true
			var lastInsets: WindowInsetsCompat? = null

			ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
				v.applyInsetToPadding(Edge.BOTTOM, insets, prevPadding)

				// A changed bottom inset means the keyboard was opened or closed
				when {
					// lastInsets is assigned only on the first pass, so every later pass compares
					// against the first bottom inset. Example: first 0, keyboard opens to 800
					// (differs, logo hidden), closes to 0 (matches, logo shown and keyboard focus
					// cleared).
					isFirstPass -> lastInsets = insets
					lastInsets?.systemWindowInsetBottom != insets.systemWindowInsetBottom -> updateLayout(portrait = true)
					lastInsets?.systemWindowInsetBottom == insets.systemWindowInsetBottom -> updateLayout(portrait = false).also { hideKeyboard() }
				}

				if (isFirstPass) isFirstPass = false

				insets
			}

			requestInsetsWhenAttached()
		}
	}

}
