/*
 * Per-song info record; EmptySongInfo gives zeroed, disabled defaults with PhotoFormat.LITE.
 */
package app.song

import app.state2.PhotoFormat

open class SongInfo(
    val songId: Int,
    val enabled: Boolean,
    val trackNumber: Int,
    val durationSeconds: Int,
    val format: PhotoFormat
) {
    class EmptySongInfo : SongInfo(0, false, 0, 0, PhotoFormat.LITE)
}
