package app.session

import app.crypto.TextCipher
import app.settings.AppSettings
import app.song.UserProfile

/**
 * SessionProvider, который расшифровывает сохранённое значение и получает по нему данные из настроек.
 */
class StoredSessionProvider(
    private val preferenceRepo: AppSettings,
    private val cipherRepo: TextCipher
) : SessionProvider {
    
    /**
     * Every call reads and decrypts streamUrl again; nothing is cached between calls.
     */
    override operator fun invoke(): UserProfile = preferenceRepo.getPlaylistFor(
        cipherRepo.decrypt(preferenceRepo.streamUrl)
    )

}
