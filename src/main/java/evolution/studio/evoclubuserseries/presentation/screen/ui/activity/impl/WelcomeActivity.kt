/*
 * Onboarding pager: onCreate injects the presenter, sets the layout and then wires a page adapter,
 * a tab strip and a finish button. Page selection flows through pageListener to PageChangeHelper,
 * which updates the finish button depending on whether the last page is showing. Tapping finish
 * calls the presenter's showErrorDialog, opens login and closes this screen. Back opens a finish
 * dialog instead of leaving. Every startActivity from here is followed by a slide-in-from-right
 * transition.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import app.adapter.HomePagerAdapter
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.lifecycle.lifecycleScope
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import app.dialog.FinishDialogLauncher
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.ActivityTransitions
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import helper.PageChangeHelper
import javax.inject.Inject
import app.presenter.view2.ErrorView
import app.ui.BaseActivity

class WelcomeActivity : BaseActivity() {

    @Inject
    lateinit var presenter: ErrorView

    private val pager: ViewPager? by activityViewLazy(R.id.welcome_pager)
    private val bottomContainer: ViewGroup? by activityViewLazy(R.id.welcome_bottom_container)
    private val tabLayout: TabLayout? by activityViewLazy(R.id.welcome_tab_layout)
    private val finishButton: Button? by activityViewLazy(R.id.welcome_finish_button)

    /**
     * Both adapters are created on first use from supportFragmentManager; pagerAdapter is first
     * touched in initViews, after setContentView.
     */
    private val pagerAdapter by lazy { HomePagerAdapter(supportFragmentManager) }
    private val pageChangeHelper = PageChangeHelper()
    private val tabAdapter by lazy { FinishDialogLauncher(supportFragmentManager) }

    override fun onCreate(savedInstanceState: Bundle?) {
        EvoApplication.diComponent
            .welcomeActivityBuilder()
            .activity(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        initViews()
        setupViews()
    }

    /**
     * Because this override covers every start from this activity, the login start in
     * onFinishClicked also gets the slide transition.
     */
    override fun startActivity(intent: Intent) {
        super.startActivity(intent)
        ActivityTransitions.slideInFromRight(this)
    }

    override fun setupViews() {
        super.setupViews()
        // The bottom inset goes into the container's padding so its content clears the system bar
        // area.
        bottomContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    /**
     * Views from activityViewLazy are nullable, so a view missing from the layout makes its call a no-op.
     * The adapter is set before the tabs are linked, so the tabs are built from its pages.
     */
    private fun initViews() {
        pager?.adapter = pagerAdapter
        pager?.addOnPageChangeListener(pageListener)
        tabLayout?.setupWithViewPager(pager, true)
        finishButton?.setOnClickListener { onFinishClicked(it) }
    }

    override fun getScreenName(): String = "Welcome"

    /**
     * super is not called, so back never closes the screen directly. The dialog launch is deferred
     * until the lifecycle is at least STARTED.
     */
    override fun onBackPressed() {
        lifecycleScope.launchWhenStarted {
            tabAdapter.showFinishDialog(this@WelcomeActivity)
        }
    }

    private fun onFinishClicked(@Suppress("UNUSED_PARAMETER") view: View) {
        presenter.showErrorDialog()
        // finish removes the welcome screen, so back from login does not return here.
        startActivity(Intent(this, LoginActivity::class.java))
        finish()
    }

    /**
     * This listener is declared after initViews but is initialized at construction, so it already
     * exists when onCreate registers it.
     */
    private val pageListener = object : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) = Unit

        override fun onPageSelected(position: Int) {
            // With 3 pages, only position 2 gives isLast true; positions 0 and 1 give false.
            val isLast = position == pagerAdapter.count - 1
            pageChangeHelper.updateButton(finishButton, isLast)
        }

        override fun onPageScrollStateChanged(state: Int) = Unit
    }

    companion object {

        fun newIntent(context: Context): Intent {
            return Intent(context, WelcomeActivity::class.java)
        }
    }
}
