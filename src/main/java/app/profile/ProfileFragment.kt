/*
 * Profile settings screen that shows the user's avatar, name and email, and hands taps on its rows
 * to the injected presenter. The FeedView overrides (showPosition, openLink, hideProgress,
 * setEnabled, showError and the others) run the flows the presenter asks for: a storage permission
 * request, a camera capture, a gallery pick, the photo dialog and the name dialog. Camera and
 * gallery results both end in onActivityResult. It decodes and scales the image on the IO
 * dispatcher, rotates camera shots, and passes the bitmap to the presenter to save. It then
 * updates the avatar on the main thread. pendingPhoto carries the capture target from launch to
 * result, and the saved instance state keeps it across recreation.
 */
package app.profile

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import app.dialog.ChangePhotoDialog
import app.dialog.DialogLauncher
import app.dialog.EditNameDialog
import app.di4.ComponentProvider
import app.feed.view.FeedView
import app.song.AvatarState
import app.song.UserProfile
import app.view.ContentView
import com.bumptech.glide.Glide
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.BitmapUtils
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.createProgressDialog
import evolution.studio.evoclubuserseries.application.utils.isZero
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ProfileFragment : BaseSettingsFragment(), FeedView {
    /**
     * Injected through injectComponent; bindViews and every click handler call it, so injection
     * must happen before the view is bound.
     */
    @Inject
    lateinit var presenter: ContentView
    /**
     * Each view lookup is nullable, so every use goes through a safe call and silently does
     * nothing when the view is absent.
     */
    private val avatarImage: ImageView? by fragmentViewBinding(R.id.profile_avatar)
    private val nameText: TextView? by fragmentViewBinding(R.id.profile_name_text)
    private val emailText: TextView? by fragmentViewBinding(R.id.profile_email_text)
    private val photoContainer: View? by fragmentViewBinding(R.id.photo_container)
    private val photoText: TextView? by fragmentViewBinding(R.id.profile_photo_text)
    private val nameContainer: View? by fragmentViewBinding(R.id.name_container)
    private val logoutContainer: View? by fragmentViewBinding(R.id.logout_container)
    private val deleteContainer: View? by fragmentViewBinding(R.id.delete_container)
    private var toast: Toast? = null
    /**
     * Set to the camera target uri and file path in openLink, or to the picked uri in
     * onActivityResult; that method reads it once and clears it.
     */
    private var pendingPhoto: AvatarState? = null

    override val layoutResId: Int = R.layout.fragment_settings_profile
    /**
     * hasPermissions checks these by index 0 and 1, so both entries must stay in this order.
     */
    private val PERMISSIONS = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Lazy caches whatever it first returns, so if there is no context on first access the dialog
     * stays null for the fragment's lifetime.
     */
    private val progressDialog: ProgressDialog? by lazy {
        val context = context ?: return@lazy null
        createProgressDialog(context)
    }
    private val pickerFactory by lazy { DialogLauncher(childFragmentManager) }

    /**
     * True only when both storage permissions are granted; false while the fragment has no
     * context.
     */
    val hasPermissions: Boolean
        get() {
            val context = context ?: return false
            return  ContextCompat.checkSelfPermission(context, PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, PERMISSIONS[1]) == PackageManager.PERMISSION_GRANTED
        }

    override fun onPause() {
        super.onPause()

        // Dismisses any progress dialog so it is not left showing over a paused screen.
        setRefreshing(false)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Goes on only with at least two results that are both zero, which is PERMISSION_GRANTED;
        // a denial does nothing. The request code is the position passed to showPosition, so it
        // must match a Request constant.
        if (grantResults.size >= 2 && grantResults[0].isZero() && grantResults[1].isZero()) {
            when (requestCode) {
                Request.CREATE_SONG -> presenter.setRefreshing(hasPermissions)

                Request.LOAD_SONG -> presenter.setLoading(hasPermissions)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Keeps the pending camera target across recreation while another activity is in front;
        // onViewStateRestored reads it back.
        pendingPhoto?.saveToBundle(outState)
    }

    override fun onViewStateRestored(bundle: Bundle?) {
        super.onViewStateRestored(bundle)

        if (bundle == null) return

        // A null bundle leaves pendingPhoto as it was.
        pendingPhoto = AvatarState.restoreFromBundle(bundle)
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)

        // Registers this fragment as the listener on the built component before it injects the
        // fields.
        component.itemListenerBuilder()
            .setListener(this)
            .build()
            .accept(this)
    }

    override fun showPosition(position: Int) {
        // The position doubles as the permission request code that onRequestPermissionsResult
        // routes on.
        requestPermissions(PERMISSIONS, position)
    }

    override fun bindViews(view: View) {
        super.bindViews(view)

        photoContainer?.apply {
            setOnClickListener { view -> onPhotoClick(view) }
        }
        nameContainer?.apply {
            setOnClickListener { view -> onNameClick(view) }
        }
        logoutContainer?.apply {
            setOnClickListener { view -> onLogoutClick(view) }
        }
        deleteContainer?.apply {
            setOnClickListener { view -> onDeleteClick(view) }
        }

        // Runs after the click listeners are attached.
        presenter.showContent()
    }

    private fun onPhotoClick(view: View) {
        presenter.clearContent()
    }

    private fun onNameClick(view: View) {
        presenter.showEmpty()
    }

    private fun onLogoutClick(
        view: View
    ) {
        // Waits until the fragment is resumed before showing the dialog, so the dialog is not
        // opened while the fragment is paused or stopped.
        lifecycleScope.launchWhenResumed {
            pickerFactory.showActionDialog {
                presenter.onBackPressed()
            }
        }
    }

    private fun onDeleteClick(
        view: View
    ) {
        lifecycleScope.launchWhenResumed {
            pickerFactory.showConfirmDialog { _, _ ->
                presenter.onRetry()
            }
        }
    }

    /**
     * The three photo dialog choices forward to the presenter; gallery and camera pass the current
     * permission state.
     */
    private fun onChooseGallery(view: View) {
        presenter.setLoading(hasPermissions)
    }

    private fun onChooseCamera(view: View) {
        presenter.setRefreshing(hasPermissions)
    }

    private fun onChooseRemove(view: View) {
        presenter.hideLoading()
    }

    override fun setupToolbar() {
        super.setupToolbar()

        toolbarTitle?.apply { setText(R.string.title_profile) }
    }

    override fun showMessage(name: String) {
        nameText?.apply { setText(name) }
    }

    override fun openLink(
        uri: Uri,
        path: String
    ) {
        // Stored before launch because the camera writes to the uri passed as EXTRA_OUTPUT, and
        // onActivityResult needs that uri and path to read the shot back.
        pendingPhoto = AvatarState(uri = uri, avatarPath = path)

        val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri)

        startActivityForResult(
            cameraIntent,
            Request.CREATE_SONG
        )
    }

    override fun setEnabled(
        visible: Boolean
    ) {
        // The return inside this inline run exits setEnabled, so an already shown
        // ChangePhotoDialog with this tag blocks a duplicate from repeated taps. Delete is offered
        // only when visible is false.
        fragmentManager?.run<FragmentManager, Unit> {
            if (findFragmentByTag(ChangePhotoDialog::class.java.simpleName) != null) return

            ChangePhotoDialog()
                .setDeleteVisible(!visible)
                .setOnGalleryClickListener { view ->
                    onChooseGallery(view)
                }
                .setOnCameraClickListener { view ->
                    onChooseCamera(view)
                }
                .setOnDeleteClickListener { view ->
                    onChooseRemove(view)
                }
                .show(
                    this,
                    ChangePhotoDialog::class.java.simpleName
                )
        }
    }

    override fun showItem(profile: UserProfile) {
        showTitle(profile.url)
        showMessage(profile.name)

        emailText?.run { text = profile.email }
    }

    override fun showEmpty() {
        val context = context ?: return

        val intent = Intent("PLACE_MAIN")
        intent.putExtra(
            "NAME_COMMAND",
            "COMMAND_MAIN_NOTIFY_PROFILE"
        )
        // Adds the extras of a new empty Intent alongside the command extra.
        intent.putExtras(Intent())

        context.sendBroadcast(intent)
    }

    override fun showError(name: String) {
        val fragmentManager = fragmentManager ?: return
        // Same tag guard as the photo dialog. The callback passes both the original name and the
        // edited value.
        if (fragmentManager.findFragmentByTag(EditNameDialog::class.java.simpleName) != null) return

        EditNameDialog()
            .configure(name) { value ->
                presenter.showDetails(name, value)
            }
            .show(
                fragmentManager,
                EditNameDialog::class.java.simpleName
            )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed result leaves pendingPhoto untouched.
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == Request.LOAD_SONG) {
            // Gallery picks return their image in the result data; there is no file path, so no
            // EXIF rotation applies.
            val selectedImage = data?.data ?: return

            pendingPhoto = AvatarState(
                uri = selectedImage,
                avatarPath = null
            )
        }

        // Cleared before processing so that each stored photo is handled by one result only.
        val photo = pendingPhoto ?: return
        pendingPhoto = null

        val context = context ?: return

        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    // Decodes a sample sized to the avatar_big dimension rather than the full
                    // image.
                    val size = resources.getDimensionPixelSize(R.dimen.avatar_big)
                    var bitmap = BitmapUtils.decodeSampledBitmap(context, photo.uri, size)

                    // Camera shots are stored unrotated; apply the EXIF orientation
                    val path = photo.avatarPath
                    // Only camera shots with a known path are rotated; the Orientation tag falls
                    // back to ORIENTATION_UNDEFINED.
                    if (requestCode == Request.CREATE_SONG && bitmap != null && path != null) {
                        val x = ExifInterface(path)
                        val rotationAngle = x.getAttributeInt("Orientation", ExifInterface.ORIENTATION_UNDEFINED)
                        bitmap = BitmapUtils.rotateBitmap(bitmap, rotationAngle)
                    }

                    val photoUrl = presenter.saveBitmap(bitmap)

                    withContext(Dispatchers.Main) {
                        presenter.showError(photoUrl)

                        // An empty url from saveBitmap means no saved photo, so the avatar is
                        // reset to the placeholder through showTitle(null).
                        if (photoUrl.isNotEmpty()) {
                            avatarImage?.setImageBitmap(bitmap)
                        } else {
                            showTitle(null)
                        }
                    }
                } catch (e: Throwable) {
                    // Any throwable from decoding, rotating or saving is logged, and an error
                    // toast is shown on the main thread.
                    LogUtils.logThrowable(e)

                    withContext(Dispatchers.Main) {
                        showCount(R.string.main_error_load_photo)
                    }
                }
            }
        }
    }

    override fun setVisible(b: Boolean) {
        photoText?.apply {
            // True shows the upload prompt and false the change prompt.
            setText(if (b) R.string.settings_upload_photo else R.string.settings_change_photo)
        }
    }

    companion object {
        object Request {
            /**
             * LOAD_SONG (1) tags the gallery pick and its permission request; CREATE_SONG (0) tags
             * the camera capture and its permission request.
             */
            const val LOAD_SONG = 1
            const val CREATE_SONG = 0
        }
    }

    override fun showCount(count: Int) {
        // Cancels the previous toast, so rapid messages replace each other instead of queueing.
        toast?.cancel()
        toast = context?.showToast(count)
    }

    override fun setRefreshing(on: Boolean) {
        if (on) {
            // Does nothing when progressDialog is null because the fragment had no context at
            // first access.
            progressDialog?.show()
        } else {
            progressDialog?.dismiss()
        }
    }

    override fun showProgress() {
        val context = context ?: return

        // Opens LoginActivity with its flag set to true.
        startActivity(LoginActivity.newIntent(context, true))
    }

    override fun hideProgress() {
        val pickPhoto = Intent(Intent.ACTION_PICK)
        // Lets the user pick from external images. The chosen uri comes back as data under
        // LOAD_SONG.
        pickPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(pickPhoto, Request.LOAD_SONG)
    }

    override fun showTitle(title: String?) {
        val context = context ?: return
        val view = avatarImage ?: return

        // A null or empty url loads the placeholder drawable itself. For example, "" resolves to
        // img_holder_profile, which is also the placeholder and error image.
        val model: Any = title?.takeIf { url -> url.isNotEmpty() } ?: R.drawable.img_holder_profile

        Glide.with(context)
            .load(model)
            .placeholder(R.drawable.img_holder_profile)
            .error(R.drawable.img_holder_profile)
            .into(view)
    }

    /**
     * Intentionally empty; this screen needs no action when ready.
     */
    override fun onScreenReady() {}

}
