/*
 * Shows the confirmation screen after a successful sign-up; its only action, the done button,
 * opens LoginActivity and closes this screen. It uses the same injection, toolbar and bottom-inset
 * padding setup as the registration form. finish and Back show the loading indicator, and onResume
 * hides it again.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login

import android.content.Intent
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import app.auth.AuthCallback
import app.ui.base.BaseToolbarActivity
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.presentation.view.container.LinearFlipLayout

class RegistrationEndActivity : BaseToolbarActivity(), AuthCallback, LoadingScreen {

	private val parentContainer by activityViewLazy<LinearFlipLayout>(R.id.registration_parent_container)
	private val toolbar by activityViewLazy<Toolbar>(R.id.toolbar)
	private val doneButton by activityViewLazy<View>(R.id.registration_done_button)

	override val rootLayout get() = parentContainer
	override fun getScreenName(): String = "Registration End"

	private fun setupListeners() {
		// Shows loading before leaving; startActivity adds the right slide, and finish closes this
		// screen so Back from login does not land here.
		doneButton?.setOnClickListener {
			showLoading()
			startActivity(Intent(this, LoginActivity::class.java))
			finish()
		}
	}

// The Activity

	override
	/**
	 * Injection runs before super.onCreate, as on the registration form.
	 */
	fun onCreate(savedInstanceState: Bundle?) {
		EvoApplication.diComponent
			.registrationEndActivityBuilder()
			.activity(this)
			.build()
			.inject(this)

		super.onCreate(savedInstanceState)

		setContentView(R.layout.activity_registration_end)
		setupToolbar(R.string.first_run_registration)
		setupListeners()

		setupViews()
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
	 * Unlike the registration form, finish and Back here only show the loading indicator and play
	 * no slide of their own.
	 */
	fun finish() {
		super.finish()

		showLoading()
	}

	override
	fun onBackPressed() {
		super.onBackPressed()

		showLoading()
	}

// The Setup

	override
	/**
	 * The bottom inset is added to the padding captured once here, so each pass sets the padding
	 * from that base rather than stacking.
	 */
	fun setupViews() {
		super.setupViews()

		toolbar?.applyInsetsToPadding(Edge.TOP)

		parentContainer?.run {
			val prevPadding: Rect = getPadding()
			val prevMargins: Rect? = getMargins()
			var isFirstPass = true

			ViewCompat.setOnApplyWindowInsetsListener(this) { v, insets ->
				v.applyInsetToPadding(Edge.BOTTOM, insets, prevPadding)

				if (isFirstPass) isFirstPass = false

				insets
			}

			requestInsetsWhenAttached()
		}
	}

}
