/*
 * Reads the device's Android ID and derives a shorter identifier from it by hashing the ID with
 * MD5 and keeping the first 16 hex characters.
 */
package app.library.model

import android.annotation.SuppressLint
import android.content.Context
import android.provider.Settings
import java.security.MessageDigest

@SuppressLint("HardwareIds")
class DeviceId(context: Context) {

    val androidId: String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)

    val hashedId: String = computeHash(androidId)

    private fun computeHash(input: String): String {
        val digest = MessageDigest.getInstance("MD5")
        digest.update(input.toByteArray())
        val bytes = digest.digest()
        val sb = StringBuilder()
        for (byte in bytes) {
            // Masking with 0xFF maps negative bytes into 0..255, and a single digit such as "a" is
            // padded to "0a". The 32-character digest cut at 16 therefore covers exactly the first
            // 8 bytes.
            var hex = (byte.toInt() and 0xFF).toString(16)
            if (hex.length < 2) hex = "0$hex"
            sb.append(hex)
        }
        return sb.toString().substring(0, 16)
    }
}
