/*
 * The invoke operator lets callers get the current UserProfile by writing provider().
 */
package app.session

import app.song.UserProfile

interface SessionProvider {
    operator fun invoke(): UserProfile
}
