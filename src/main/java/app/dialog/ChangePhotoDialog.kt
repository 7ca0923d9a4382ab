/*
 * Offers gallery, camera and optional delete choices for a photo in a dialog; each tap forwards to
 * the listener the caller set through the chainable setters and then closes the dialog. The
 * setters return the same instance, so they can be chained before the dialog is shown.
 */
package app.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import dialog2.BaseDialogFragment
import evolution.studio.evoclubuserseries.R

class ChangePhotoDialog : BaseDialogFragment() {
    /**
     * Read only in onCreateView, so setDeleteVisible takes effect only when called before the view
     * is built; the delete row is hidden by default.
     */
    private var deleteVisible: Boolean = false

    private var cameraClickListener: View.OnClickListener? = null
    private var galleryClickListener: View.OnClickListener? = null
    private var deleteClickListener: View.OnClickListener? = null

    /**
     * A missing listener is skipped, but dismiss() still runs after every click.
     */
    private fun onGalleryClick(view: View) {
        galleryClickListener?.onClick(view)
        dismiss()
    }

    private fun onCameraClick(view: View) {
        cameraClickListener?.onClick(view)
        dismiss()
    }

    private fun onDeleteClick(view: View) {
        deleteClickListener?.onClick(view)
        dismiss()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.dialog_change_photo, container)
        // GONE rather than INVISIBLE, so the hidden delete row takes no space in the layout.
        view.findViewById<View>(R.id.delete_photo_text).visibility =
            if (deleteVisible) {
                View.VISIBLE
            } else View.GONE

        view.findViewById<View>(R.id.load_gallery_text).setOnClickListener {
            onGalleryClick(it)
        }
        view.findViewById<View>(R.id.load_camera_text).setOnClickListener {
            onCameraClick(it)
        }
        view.findViewById<View>(R.id.delete_photo_text).setOnClickListener {
            onDeleteClick(it)
        }
        return view
    }

    /**
     * Listeners are read at click time, not at view creation, so a listener set after the dialog
     * is shown is still called.
     */
    fun setOnCameraClickListener(clickListener: View.OnClickListener) = apply {
        cameraClickListener = clickListener
    }

    fun setOnGalleryClickListener(clickListener: View.OnClickListener) = apply {
        galleryClickListener = clickListener
    }

    fun setOnDeleteClickListener(clickListener: View.OnClickListener) = apply {
        deleteClickListener = clickListener
    }

    fun setDeleteVisible(deleteVisible: Boolean): ChangePhotoDialog = apply {
        this.deleteVisible = deleteVisible
    }
}
