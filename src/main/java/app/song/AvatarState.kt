/*
 * Keeps an avatar Uri and optional path and moves them into and out of a Bundle under fixed keys.
 */
package app.song

import android.net.Uri
import android.os.Bundle

class AvatarState(
    val uri: Uri,
    val avatarPath: String?
) {
    companion object {
        fun restoreFromBundle(savedInstanceState: Bundle): AvatarState? {
            // Without a stored URI there is no state, so null is returned; a missing path just
            // stays null.
            val stringUri = savedInstanceState.getString("EXTRA_MAIN_AVATAR_URI") ?: return null
            val avatarPath = savedInstanceState.getString("EXTRA_MAIN_AVATAR_PATH")
            return AvatarState(Uri.parse(stringUri), avatarPath)
        }
    }

    fun saveToBundle(outState: Bundle) {
        outState.putString("EXTRA_MAIN_AVATAR_URI", uri.toString())
        outState.putString("EXTRA_MAIN_AVATAR_PATH", avatarPath)
    }
}
