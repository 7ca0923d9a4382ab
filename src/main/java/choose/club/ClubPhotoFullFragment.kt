/*
 * Shows one photo full-size: newInstance stores the URL in the arguments bundle, and onViewCreated
 * reads it lazily and hands it to Glide. Glide fits the image centred and shows the same
 * placeholder drawable while loading and on error. applyZoom is public, so a caller can fade and
 * shrink this page's container. It does nothing while the container binding is null.
 */
package choose.club

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import kotlin.math.max

class ClubPhotoFullFragment : Fragment() {

    private val parentContainer by fragmentViewBinding<ViewGroup>(R.id.club_photo_full_container)
    private val imageView by fragmentViewBinding<ImageView>(R.id.club_photo_full_image)
    /**
     * Read from arguments once, on first access. It is null when no URL was stored under the key.
     */
    private val imageUrlLazy = lazy { arguments?.getString(EXTRA_CLUB_PHOTO) }

    private fun getImageUrl() = imageUrlLazy.value

    companion object Factory {
        private const val EXTRA_CLUB_PHOTO = "EXTRA_CLUB_PHOTO"

        fun newInstance(imageUrl: String?) = ClubPhotoFullFragment()
            .apply {
                arguments = Bundle().apply {
                    putString(EXTRA_CLUB_PHOTO, imageUrl)
                }
            }
    }

    private fun loadImage() {
        // When the binding yields null, no load is started.
        imageView
            ?.let { imageView ->
                Glide.with(imageView)
                    .load(getImageUrl())
                    .fitCenter()
                    .placeholder(R.drawable.img_holder_list_big)
                    .error(R.drawable.img_holder_list_big)
                    .into(imageView)
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_club_photo_full, container, false)
    }

    /**
     * Fades and shrinks the page as [zoom] drops, with alpha kept at least 0.2 and scale at least 0.9.
     */
    fun applyZoom(zoom: Float) {
        // Example: zoom 0.5 gives alpha 0.5 and scale 0.9, and zoom 1 leaves both at 1. Values
        // above 1 pass through unclamped.
        val alpha = max(0.2f, zoom)
        val scale = max(0.9f, zoom)
        parentContainer?.let {
            it.alpha = alpha
            it.scaleX = scale
            it.scaleY = scale
        }
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        loadImage()
    }
}
