/*
 * Base for detail screens whose toolbar takes its colours from the header photo. bindView creates
 * the two palettes. bindHeader then loads a small square photo into the UI palette's target, or
 * calls onPaletteLoaded straight away when offline or without a small URL. onPaletteLoaded derives
 * text, background and divider colours, hands them to the subclass through applyColors and feeds
 * the bitmap to the icon palette. It then either ends loading or fetches the full-size original
 * into a PhotoTarget, using the small bitmap as placeholder, while viewDestroyed stops late
 * callbacks from touching a torn-down view.
 */
package app.song.current

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fonts.FontManager
import app.palette.PaletteTarget as IconPalette
import app.palette.PaletteView as PhotoPalette
import app.palette.PicassoPaletteLoader
import app.palette.ThumbnailPalette
import app.song.PhotoUrls
import app.ui.BaseFragment
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.ColorUtils.createPressedColorStateList as getSelector
import evolution.studio.evoclubuserseries.application.utils.ColorUtils.getTintedDrawable as tint
import evolution.studio.evoclubuserseries.application.utils.ColorUtils.withAlpha
import evolution.studio.evoclubuserseries.application.utils.DimensionUtils
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import loading.LoadingController
import network.ConnectivityHelper
import photo.PhotoTarget
import app.presenter.view2.BaseView

abstract class PhotoToolbarFragment: BaseFragment(), PhotoTarget.Listener, PicassoPaletteLoader.PaletteLoadCallback, ThumbnailPalette.ThumbnailCallback {
    /**
     * Supplied by the subclass; here it only receives bottom padding from the window insets.
     */
    abstract val recyclerView: RecyclerView?
    protected val shadowImage: ImageView? by fragmentViewBinding(R.id.shadow_image)
    protected val toolbar: ViewGroup? by fragmentViewBinding(R.id.toolbar)
    private val toolbarBack: ImageView? by fragmentViewBinding(R.id.toolbar_current_back_image)
    private val toolbarNote: ImageView? by fragmentViewBinding(R.id.toolbar_current_note_image)
    private val songCountText: TextView? by fragmentViewBinding(R.id.toolbar_current_count_text)
    private val toolbarTitle: TextView? by fragmentViewBinding(R.id.toolbar_current_title_text)
    val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)
    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)
    protected lateinit var photoUiPalette: PhotoPalette
    protected lateinit var photoIconPalette: IconPalette
    private var viewDestroyed: Boolean = false
    /**
     * Kept in a field because Picasso holds targets only weakly, so without it the full-size load
     * could be collected before it delivers.
     */
    private val photo: Target by lazy { PhotoTarget(this) }

    override fun onDestroyView() {
        super.onDestroyView()
        // Set before the palettes are cleared so that image callbacks still arriving afterwards
        // return early.
        viewDestroyed = true
        photoUiPalette.clear()
        photoIconPalette.clear()
    }

    protected fun tintShadow(shadowVisible: Boolean) {
        // Uses the title colour when icon darkness matches shadow visibility and the body colour
        // otherwise; for example, a dark icon palette with the shadow shown gives the title
        // colour.
        toolbarBack?.setColorFilter(if(photoIconPalette.isDark() == shadowVisible) photoUiPalette.getTitleColor() else photoUiPalette.getBodyColor())
    }

    override fun bindView(view: View, savedInstanceState: Bundle?, presenter: BaseView?) {
        // The back button is wired before the base binding and the palettes are created after it.
        // Both palettes are lateinit, so onDestroyView and the palette callbacks need this to have
        // run first.
        setupBackButton(view)
        super.bindView(view, savedInstanceState, presenter)
        val context = view.context
        photoUiPalette = PicassoPaletteLoader(context,this)
        photoIconPalette = ThumbnailPalette(context,this)
        viewDestroyed = false
    }



    override fun onInitViews() {
        super.onInitViews()
        toolbarBack?.applyInsetsToMargins(InsetEdge.TOP)
        toolbar?.applyInsetsToPadding(InsetEdge.TOP)
        recyclerView?.applyInsetsToPadding(InsetEdge.BOTTOM)
    }

    protected open fun setupBackButton(view: View) {
        toolbarBack?.setOnClickListener { activity?.onBackPressed() }
    }

    protected fun bindHeader(
        titleText: String,
        songCount: Int,
        photoUrl: PhotoUrls,
        languageSlug: String) {

        val context = context?:return

        toolbarTitle?.text = titleText
        songCountText?.text = songCount.toString()

        val smallPhotoUrl = photoUrl.small

        // A small photo is requested only when online or connecting and its URL is non-empty;
        // otherwise the palette colours are applied at once without a download.
        val hasSmallPhoto = ConnectivityHelper.getInstance(context)
            .isConnectedOrWaitConnected() && smallPhotoUrl.isNotEmpty()

        if (hasSmallPhoto) {
            // The load is square at the small photo size and kept out of Picasso's memory cache on
            // both read and write.
            val size = resources.getDimensionPixelSize(R.dimen.photo_size_small)
            (activity?.application as? EvoApplication)
                ?.picasso
                ?.load(smallPhotoUrl)
                ?.resize(size, size)
                ?.memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                ?.centerCrop()
                ?.into(photoUiPalette.getTarget(photoUrl))
        } else {
            onPaletteLoaded(photoUrl)
        }

        val fontManager = FontManager.getInstance(context)
        toolbarTitle?.typeface = fontManager.getBoldTypeface(languageSlug)
        songCountText?.typeface = fontManager.getRegularTypeface(languageSlug)
    }


    abstract fun applyColors(textColor:Int, backgroundColor:Int, dividerColor:Int, bodyColor:Int, orderState: ColorStateList, coverBitmap: Bitmap?)

    /**
     * Fetches the full-size original, which needs the palette's bitmap as placeholder and a
     * non-empty original URL. It is sized to a square of the screen width, for example 1080x1080
     * on a 1080px-wide screen, and each branch that starts no load marks loading finished.
     */
    private fun onPhotoFailed(photoUrl: PhotoUrls) {
        val context = context
        if (context == null || viewDestroyed) {
            LoadingController.getInstance().isLoading = true
            return
        }

        val bitmap = photoUiPalette.getBitmap()
        if(bitmap != null && photoUrl.original.isNotEmpty()) {
            val dimensionsSize = DimensionUtils.getScreenSize(context, false).x
            Picasso.get()
                .load(photoUrl.original)
                .resize(dimensionsSize, dimensionsSize)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .centerCrop()
                .placeholder(BitmapDrawable(resources, bitmap))
                .into(photo)
        }else{
            LoadingController.getInstance().isLoading = true
        }
    }

    override fun onPaletteReady() {
        // Once the icon palette is ready, the back button gets the tint for a hidden shadow.
        tintShadow(false)
    }

    override fun onPaletteLoaded(url: PhotoUrls) {
        // Palette callbacks can arrive after onDestroyView, and such a late call is ignored.
        if (viewDestroyed) return
        applyPaletteColors()
        // The icon palette is built from the same bitmap, and with no bitmap it is not generated
        // here.
        photoUiPalette.getBitmap()?.let { photoIconPalette.generatePalette(it) }
        // A placeholder palette ends loading without fetching the full-size image, while a real
        // one moves on to the original.
        if (photoUiPalette.isPlaceholder()) {
            LoadingController.getInstance().isLoading = true
        } else {
            onPhotoFailed(url)
        }
    }

    private fun applyPaletteColors() {
        val context = context ?: return

        val viewColor: Int
        val backgroundColor: Int
        val dividerColor: Int
        val bodyColor: Int
        val colorSelector : ColorStateList

        // Determine colors based on palette type
        if(photoUiPalette.isDark()){
            viewColor = photoUiPalette.getBodyColor()
            backgroundColor = photoUiPalette.getTitleColor()
            dividerColor = withAlpha(photoUiPalette.getBodyColor(), 0.60f)
            bodyColor = photoUiPalette.getTitleColor()
            colorSelector = getSelector(photoUiPalette.getBodyColor(), photoUiPalette.getTitleColor())
        }else{
            viewColor = photoUiPalette.getTitleColor()
            backgroundColor = photoUiPalette.getBodyColor()
            dividerColor = withAlpha(photoUiPalette.getTitleColor(),0.20f)
            bodyColor = photoUiPalette.getTitleColor()
            colorSelector = getSelector(photoUiPalette.getTitleColor(), photoUiPalette.getBodyColor())
        }

        // Apply colors to fragment-specific elements
        applyColors(
            textColor = viewColor,
            backgroundColor = backgroundColor,
            bodyColor = bodyColor,
            dividerColor = dividerColor,
            orderState = colorSelector,
            coverBitmap = photoUiPalette.getBitmap()
        )

        // Apply colors to common elements
        toolbarTitle?.setTextColor(viewColor)
        songCountText?.setTextColor(viewColor)
        toolbar?.setBackgroundColor(backgroundColor)

        // Apply tinted note icon
        val noteIcon: Drawable = tint(context, viewColor, R.drawable.ic_song_note)
        toolbarNote?.setImageDrawable(noteIcon)

        // Hide progress bar
        progressBar?.visibility = View.GONE
    }

    /**
     * Reads the name that CurrentArtistFragment.newInstance stores under this key; it is empty
     * when the arguments or the key are absent.
     */
    protected val artistName: String
        get() = arguments?.getString("EXTRA_ARTIST_NAME","")?:""
}
