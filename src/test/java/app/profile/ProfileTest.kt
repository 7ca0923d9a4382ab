/*
 * Drives the main activity's profile screen under Robolectric and checks each change against both
 * the running backend and the local SettingsStore. Each test boots the host and opens the profile
 * through the settings drawer item. It then works the screen's dialogs with clicks and waits with
 * AppHost.settle or the polling helper until the change has taken effect. The backend is read over
 * plain HTTP through me(), sending the stored deviceId, so a test reads the same account the app
 * is signed in with. Photo tests feed a generated JPEG through the shadow content resolver or a
 * FileProvider Uri and compare it byte for byte with the uploaded file.
 */
package app.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import app.dialog.ChangePhotoDialog
import app.dialog.EditNameDialog
import app.settings.SettingsStore
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity
import host.AppHost
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import javax.imageio.ImageIO
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The profile: rename, photo from the gallery or the camera, photo delete; log out, delete the account. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    /**
     * A getter, so each use reads the application Robolectric set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Boots the host before each test; every helper below depends on it.
     */
    @Before
    fun boot() = AppHost.boot()

    /** Main from the catalogue load, then Settings from the drawer, then its profile item. */
    private fun openProfile(): MainActivity {
        val main = AppHost.openMain()
        // The drawer item is selected and openMenuScreen(false) is then called directly. The
        // settle after each step runs queued main-looper work so the next findViewById finds the
        // new screen's views.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigation_view).menu.findItem(R.id.item_settings))
        main.openMenuScreen(false)
        AppHost.settle()
        // profile_container belongs to the settings screen, so it is looked up only after that
        // screen has settled.
        main.findViewById<View>(R.id.profile_container).performClick()
        AppHost.settle()
        return main
    }

    /** The signed-in guest's profile on the backend stand-in (GET /api/me with the stored token). */
    private fun me(): JSONObject {
        // HttpURLConnection.inputStream throws on an error status, so a rejected token fails the
        // test here rather than yielding an empty profile.
        val connection = URL(AppHost.backendUrl() + "/api/me").openConnection() as HttpURLConnection
        // The deviceId kept by the app is sent as the bearer token, which ties the request to the
        // signed-in account.
        connection.setRequestProperty("Authorization", "Bearer " + SettingsStore(app).deviceId)
        // The profile fields sit under the response's data key.
        return JSONObject(connection.inputStream.bufferedReader().readText()).getJSONObject("data")
    }

    /**
     * An empty photo array makes optJSONObject(0) null, so the result is an empty string rather
     * than an exception; callers test isNotEmpty to tell whether a photo is set.
     */
    private fun photoUrl() = me().getJSONArray("photo").optJSONObject(0)?.getString("url").orEmpty()

    /**
     * Polls with 100 ms settles until the condition holds or the timeout (15 s by default) runs
     * out. It returns silently on timeout, so the assertions after it report the failure.
     */
    private fun until(timeoutMs: Long = 15_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition() && System.currentTimeMillis() < end) AppHost.settle(100)
    }

    /**
     * A 64 by 48 RGB image, all black since a new BufferedImage starts zeroed, encoded as JPEG so
     * the app can decode and upload it.
     */
    private fun jpeg(): ByteArray = ByteArrayOutputStream().also {
        ImageIO.write(BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", it)
    }.toByteArray()

    private fun photoDialog(main: MainActivity): View {
        main.findViewById<View>(R.id.photo_container).performClick()
        AppHost.settle()
        // The dialog is found by a tag equal to its class's simple name; requireView throws if its
        // view does not exist yet, which the settle above allows for.
        return (main.supportFragmentManager.findFragmentByTag(ChangePhotoDialog::class.java.simpleName) as DialogFragment).requireView()
    }

    /** The next activity the screen started for a result with this action (others started before it are skipped). */
    private fun startedForResult(main: MainActivity, action: String): Intent? =
        generateSequence { shadowOf(main).nextStartedActivityForResult?.intent }.firstOrNull { it.action == action }

    /**
     * Granting both storage permissions up front lets the gallery open the picker at once instead
     * of asking first.
     */
    private fun grantStorage() = shadowOf(app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** Gallery → the picker → a picked image (the gallery's content Uri) → upload. */
    private fun pickFromGallery(main: MainActivity) {
        photoDialog(main).findViewById<View>(R.id.load_gallery_text).performClick()
        AppHost.settle()
        // startedForResult discards queued starts until it reaches the ACTION_PICK one; the !!
        // fails the test if no picker was started.
        val pick = startedForResult(main, Intent.ACTION_PICK)!!
        val picked = Uri.parse("content://media/external/images/media/7")
        val image = jpeg()
        // The supplier is registered before the result is delivered, because the app reads the
        // picked Uri when it gets the result; each open gets a new stream over the same bytes.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { image.inputStream() }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(picked))
        // Waits for both sides: the backend reports a photo and the locally stored url equals it,
        // so callers can read either one right away.
        until { photoUrl().isNotEmpty() && SettingsStore(app).getPlaylistFor("").url == photoUrl() }
    }

    private fun rename(main: MainActivity, name: String) {
        main.findViewById<View>(R.id.name_container).performClick()
        AppHost.settle()
        // The dialog is found by its class's simple name as tag, like the photo dialog.
        val dialog = (main.supportFragmentManager.findFragmentByTag(EditNameDialog::class.java.simpleName) as DialogFragment).requireView()
        dialog.findViewById<EditText>(R.id.name_enter).setText(name)
        dialog.findViewById<View>(R.id.save_button).performClick()
        // Two seconds of settle give the save request time to reach the backend before the tests
        // read it back.
        AppHost.settle(2_000)
    }

    @Test
    fun renameIsSavedOnTheBackend() {
        val main = openProfile()
        rename(main, "Anna Lee")
        // The new name is checked in three places: the backend profile, the local store and the
        // name shown on screen.
        assertEquals("Anna Lee", me().getString("name"))
        assertEquals("Anna Lee", SettingsStore(app).getPlaylistFor("").name)
        assertEquals("Anna Lee", main.findViewById<TextView>(R.id.profile_name_text).text.toString())
    }

    @Test
    fun tooShortNameIsRefusedAndTheOldOneComesBack() {
        val main = openProfile()
        // The current name is read first so the assertions can show that nothing changed.
        val old = me().getString("name")
        // A one-character name is refused with the registration name-too-short message.
        rename(main, "A")
        assertEquals(app.getString(R.string.first_run_registration_name_small), ShadowToast.getTextOfLatestToast())
        assertEquals(old, main.findViewById<TextView>(R.id.profile_name_text).text.toString())
        assertEquals(old, me().getString("name"))
    }

    @Test
    fun galleryPhotoIsUploaded() {
        // Without this grant the gallery asks for storage permission first, as the next test
        // shows.
        grantStorage()
        val main = openProfile()
        pickFromGallery(main)
        val stored = SettingsStore(app).getPlaylistFor("").url!!
        // The stored url points at the backend's photo files, not at the picked content Uri.
        assertTrue(stored.startsWith(AppHost.backendUrl() + "/files/photo"))
        // The backend holds the photo the app saved (avatar.jpg) and uploaded.
        assertArrayEquals(app.filesDir.resolve("avatar.jpg").readBytes(), URL(stored).readBytes())
    }

    @Test
    fun galleryAsksForStoragePermissionFirst() {
        val main = openProfile()
        photoDialog(main).findViewById<View>(R.id.load_gallery_text).performClick()
        AppHost.settle()
        // The request is captured so its code and permissions can be passed back unchanged.
        val request = shadowOf(main).lastRequestedPermission
        assertTrue(request.requestedPermissions.contains(Manifest.permission.READ_EXTERNAL_STORAGE))
        // While the permission is pending, no picker has been started.
        assertNull(startedForResult(main, Intent.ACTION_PICK))
        grantStorage()
        // Both results are 0, which is PERMISSION_GRANTED; the grant just before keeps the app's
        // own permission check in line with them.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0, 0))
        AppHost.settle()
        assertNotNull(startedForResult(main, Intent.ACTION_PICK))
    }

    @Test
    fun cameraPhotoIsUploaded() {
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's files directory.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        grantStorage()
        val main = openProfile()
        photoDialog(main).findViewById<View>(R.id.load_camera_text).performClick()
        AppHost.settle()
        // The camera is started for a result with ACTION_IMAGE_CAPTURE; the !! fails the test if
        // it was not.
        val capture = startedForResult(main, MediaStore.ACTION_IMAGE_CAPTURE)!!
        // The camera app writes its shot to the app's FileProvider Uri.
        val target = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        // The output Uri uses the app's own FileProvider authority, the package name followed by
        // .fileprovider.
        assertEquals("${app.packageName}.fileprovider", target.authority)
        // Writing through the content resolver in mode w places the bytes where the app will look
        // for the shot.
        FileOutputStream(app.contentResolver.openFileDescriptor(target, "w")!!.fileDescriptor).write(jpeg())
        // The result is delivered with a null data Intent, so the app has to take the photo from
        // the output Uri it passed.
        shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null)
        until { photoUrl().isNotEmpty() }
        // The avatar.jpg the app saved matches, byte for byte, what the backend serves at the
        // photo url.
        assertArrayEquals(app.filesDir.resolve("avatar.jpg").readBytes(), URL(photoUrl()).readBytes())
    }

    @Test
    fun photoDeleteRemovesItOnTheBackend() {
        grantStorage()
        val main = openProfile()
        pickFromGallery(main)
        // A photo was picked just before, and with it set the delete option is expected to be
        // visible.
        val delete = photoDialog(main).findViewById<View>(R.id.delete_photo_text)
        assertEquals(View.VISIBLE, delete.visibility)
        delete.performClick()
        // After deletion the stored url is an empty string, not null, which the !! relies on while
        // polling.
        until { SettingsStore(app).getPlaylistFor("").url!!.isEmpty() }
        assertEquals("", SettingsStore(app).getPlaylistFor("").url)
        // The backend profile no longer lists a photo.
        assertEquals("", photoUrl())
    }

    @Test
    fun logoutClearsTheAccountAndOpensLogin() {
        val main = openProfile()
        // Logout asks for confirmation, which the positive button of the awaited dialog gives.
        main.findViewById<View>(R.id.logout_container).performClick()
        (AppHost.awaitDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        val login = AppHost.awaitNextActivity()!!
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // FLAG_ACTIVITY_CLEAR_TASK means the main screen is not left beneath the login screen.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
        // Logging out empties the stored deviceId.
        assertEquals("", SettingsStore(app).deviceId)
    }

    @Test
    fun deleteAccountRemovesItFromTheBackend() {
        val main = openProfile()
        // The email is read first, because me() can no longer be called once the account is gone.
        val email = me().getString("email")
        main.findViewById<View>(R.id.delete_container).performClick()
        val dialog = AppHost.awaitDialog() as AlertDialog
        // The confirmation dialog shows the delete-profile text before anything is removed.
        assertEquals(app.getString(R.string.delete_profile), AppHost.message(dialog))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertEquals(LoginActivity::class.java.name, AppHost.awaitNextActivity()?.component?.className)
        assertEquals("", SettingsStore(app).deviceId)
        // Logging in with this email and the password secret now gets 401, so the backend holds no
        // such account.
        assertEquals(401, AppHost.post("/api/login_check", "_username" to email, "_password" to "secret"))
    }
}
