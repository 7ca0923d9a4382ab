package app.crypto

import android.content.Context
import android.util.Base64
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the stored sign-in values (e-mail, password) with AES-GCM. The key is made at random on
 * first use and kept in the app's private preferences, so a value can only be read back on the
 * install that wrote it. An empty value stays empty both ways.
 */
class TextCipher(context: Context) {

    private val preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val key: SecretKey by lazy { loadOrCreateKey() }

    fun encrypt(text: String): String {
        if (text.isEmpty()) return ""
        val iv = ByteArray(IV_SIZE).also { SecureRandom().nextBytes(it) }
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.ENCRYPT_MODE, key, GCMParameterSpec(TAG_BITS, iv))
        val encrypted = cipher.doFinal(text.toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }

    fun decrypt(text: String): String {
        if (text.isEmpty()) return ""
        val data = Base64.decode(text, Base64.NO_WRAP)
        val cipher = Cipher.getInstance(TRANSFORMATION)
        cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_BITS, data, 0, IV_SIZE))
        return String(cipher.doFinal(data, IV_SIZE, data.size - IV_SIZE), Charsets.UTF_8)
    }

    private fun loadOrCreateKey(): SecretKey {
        preferences.getString(KEY_NAME, null)?.let {
            return SecretKeySpec(Base64.decode(it, Base64.NO_WRAP), "AES")
        }
        val newKey = KeyGenerator.getInstance("AES").apply { init(KEY_BITS) }.generateKey()
        preferences.edit().putString(KEY_NAME, Base64.encodeToString(newKey.encoded, Base64.NO_WRAP)).apply()
        return newKey
    }

    private companion object {
        const val PREFS_NAME = "text_cipher"
        const val KEY_NAME = "key"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val KEY_BITS = 256
        const val IV_SIZE = 12
        const val TAG_BITS = 128
    }
}
