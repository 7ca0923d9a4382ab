/*
 * Holds the screen where a user writes a review for one club, with a toolbar, a row of rating
 * stars, a text field and a send card. Every star click and every text edit runs updateSendState.
 * The send card is enabled only when the normalized text is not empty and the rating is not zero.
 * Sending hides the keyboard and passes the club id to the injected presenter. The presenter then
 * drives the screen through the ClubReviewView callbacks: setLoading, showSuccessDialog and
 * showMessage, and it reads input through getRating and getReviewText. onViewCreated must run
 * setupViews before onInitViews, because the lateinit ratingView and sendController are first set
 * there.
 */
package choose.club

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.view.ViewCompat
import androidx.lifecycle.lifecycleScope
import app.animation.StarAnimator
import toolbar.ToolbarControl
import contract.ClubReviewView
import app.di4.ComponentProvider
import app.dialog.DismissDialogLauncher
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher
import evolution.studio.evoclubuserseries.application.utils.applyInsetToMargin
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.indexOfOrNull
import evolution.studio.evoclubuserseries.application.utils.normalizeSpaces
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import loading.LoadingController
import model.item.StarItem
import app.location.ProgressView
import app.club.view.StarRatingView
import toolbar.ToolbarModel
import app.ui.BaseFragment

/**
 * Экран написания отзыва клубу.
 * - Принимает [clubId] и [clubName] через фабричный метод [newInstance].
 * - Управляет состоянием кнопки отправки и прогресса.
 * - Скрывает клавиатуру при отправке и при уничтожении экрана.
 * - Взаимодействует со звёздным рейтингом через [StarRatingView].
 */
class ClubReviewFragment : BaseFragment(), ClubReviewView {

    companion object {
        /**
         * The keys written here must match the ones read by the clubId and clubName lazies below.
         */
        fun newInstance(clubId: Int, clubName: String): ClubReviewFragment {
            return ClubReviewFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_CLUB_ID", clubId)
                    putString("EXTRA_CLUB_NAME", clubName)
                }
            }
        }
    }

    @get:JvmName("parentContainerView")
    private val parentContainer by fragmentViewBinding<RelativeFlipLayout>(R.id.club_review_parent_container)
    // Read again in onDestroy, after the view is gone (then null).
    private val reviewEnter: EditText? get() = view?.findViewById(R.id.club_review_enter)
    private val sendContainer by fragmentViewBinding<CardView>(R.id.club_review_send_container)
    private val sendText by fragmentViewBinding<TextView>(R.id.club_review_send_text)
    private val sendProgress by fragmentViewBinding<View>(R.id.club_review_progress_bar)

    private lateinit var ratingView: StarRatingView
    private lateinit var sendController: StarAnimator

    /**
     * Bundle.getInt returns 0 for a missing key, so this is null only when arguments is null; the
     * lazy caches the first read.
     */
    private val clubId: Int? by lazy { arguments?.getInt("EXTRA_CLUB_ID") }
    private val clubName: String? by lazy { arguments?.getString("EXTRA_CLUB_NAME") }

    @Inject
    lateinit var presenter: ProgressView
    /**
     * The lazy delays reading childFragmentManager until the first dialog is shown.
     */
    private val dialogManager: DismissDialogLauncher by lazy {
        DismissDialogLauncher(childFragmentManager)
    }

    private fun setSendEnabled(enabled: Boolean) {
        // The early return skips the colour animation when the enabled state has not changed,
        // using sendText as the record of that state.
        if (sendText?.isEnabled == enabled) return
        sendText?.isEnabled = enabled
        sendController.animateCardColors(sendContainer, sendText, enabled)
    }

    private fun setupViews(view: View) {
        ToolbarControl(
            root = view,
            model = ToolbarModel(
                title = getString(R.string.title_club_review),
                subtitle = "",
                navigationIcon = ToolbarModel.NavigationIcon.ARROW,
                sideIcon = ToolbarModel.SideIcon.NONE
            ),
            host = getFragmentHost(),
            fragment = this
        )

        // ratingView is created first because StarAnimator takes it; binding StarItem(0f) starts
        // with no rating, so send begins disabled.
        ratingView = StarRatingView(view, StarRatingView.StarSize.BIG)
        sendController = StarAnimator(context, ratingView)
        ratingView.bind(StarItem(0f))
        ratingView.stars.forEach { star: ImageView? ->
            star?.setOnClickListener { v: View -> onStarClicked(star, v) }
        }

        reviewEnter?.addTextWatcher(after = { updateSendState() })
        sendText?.setOnClickListener { v: View -> onSendClicked(v) }
    }

    private fun onStarClicked(
        star: ImageView,
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        // The index is zero-based. For example, the third star gives 2, which stores a rating of
        // 3f while updateStars receives 2. A star not in the list gives null and is ignored.
        val rating = ratingView.stars.indexOfOrNull(star)
        if (rating != null) {
            ratingView.rating = rating + 1f
            sendController.updateStars(rating)
            updateSendState()
        }
    }

    private fun onSendClicked(
        @Suppress("UNUSED_PARAMETER") view: View
    ) {
        // Without a club id no request is started.
        val currentClubId = clubId ?: return
        activity?.clearFocusAndHideKeyboard(reviewEnter)
        presenter.setProgress(currentClubId)
    }

    private fun updateSendState() {
        // The text is checked after normalizeSpaces; it is null once the view is gone.
        val hasText = !getReviewText().isNullOrEmpty()
        val hasRating = ratingView.rating != 0f
        setSendEnabled(hasText && hasRating)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The shared LoadingController is disabled before the layout is inflated.
        LoadingController.getInstance().setEnabled(false)
        return inflater.inflate(R.layout.fragment_club_review, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        activity?.clearFocusAndHideKeyboard(reviewEnter)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is released together with the view, not in onDestroy.
        presenter.release()
    }

    override fun setLoading(loading: Boolean) {
        setSendEnabled(!loading)
        // INVISIBLE keeps the text's space in the card while the progress bar shows; the bar is
        // GONE when idle.
        sendText?.visibility = if (loading) View.INVISIBLE else View.VISIBLE
        sendProgress?.visibility = if (loading) View.VISIBLE else View.GONE
    }

    override fun getRating(): StarItem =
        StarItem(ratingView.rating)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        onInitViews()
    }

    override fun injectComponent(componentProvider: ComponentProvider) {
        super.injectComponent(componentProvider)
        // Builds a component with this fragment as its listener and passes the fragment to
        // onProgress.
        componentProvider.progressListenerBuilder()
            .setListener(this)
            .build()
            .onProgress(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        sendContainer?.let { container ->
            val startPadding = container.getPadding()
            // The margins are captured once, so each inset pass starts from the layout values
            // instead of adding to the previous result.
            val startTopMargin = container.getMargins()
            // true только до первой обработки инсетов
            var isFirstDispatch = true

            ViewCompat.setOnApplyWindowInsetsListener(container) { v, insets ->
                val first = isFirstDispatch
                v.applyInsetToMargin(
                    dir = Edge.BOTTOM,
                    insets = insets,
                    margins = startTopMargin,
                    shouldAnimate = !first
                )
                // The first inset pass sets the bottom margin at once; every later pass animates
                // it.
                if (first) isFirstDispatch = false
                // Returning the insets unchanged leaves them for other views to handle.
                insets
            }
            // Asks for an inset pass once the card is attached, so the first pass happens even if
            // the card is attached later.
            container.requestInsetsWhenAttached()
        }
    }

    override fun showSuccessDialog() {
        // launchWhenResumed holds the dialog back until the fragment is resumed. Dismissing the
        // dialog triggers a back press, which leaves the screen.
        lifecycleScope.launchWhenResumed {
            dialogManager.showDismissDialog {
                activity?.onBackPressed()
            }
        }
    }

    override fun showMessage(res: Int) {
        context?.showToast(res)
    }

    /**
     * clubName is read from arguments; when it is null, the string contains "null".
     */
    override fun getScreenName(): String = "Club review: $clubName"

    fun getParentContainer(): RelativeFlipLayout? = parentContainer

    /**
     * Returns null after the view is destroyed, because reviewEnter looks up the current view each
     * time.
     */
    override fun getReviewText(): String? =
        reviewEnter?.text?.toString()?.normalizeSpaces()
}
