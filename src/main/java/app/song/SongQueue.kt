/*
 * Queue item pairing a song with its playback settings. The Builder only gathers the eight
 * settings, and the secondary constructor adds the song and the previous temp and tone.
 */
package app.song

import app.state2.PhotoFormat

data class SongQueue(
    val code: Int,
    val table: String,
    val isBackVocal: Boolean,
    val isCrazy: Boolean,
    val temp: Int,
    val tone: Int,
    val time: Double,
    val type: PhotoFormat,
    val song: Song,
    val oldTemp: Int,
    val oldTone: Int
) {
    /**
     * Copies each Builder field by name, so oldTemp and oldTone carry the earlier values next to
     * the new temp and tone.
     */
    constructor(it: Builder, song: Song, oldTemp: Int, oldTone: Int) : this(
        code = it.code,
        table = it.table,
        isBackVocal = it.isBackVocal,
        isCrazy = it.isCrazy,
        temp = it.temp,
        tone = it.tone,
        time = it.time,
        type = it.type,
        song = song,
        oldTemp = oldTemp,
        oldTone = oldTone
    )

    class Builder(
        val code: Int,
        val table: String,
        val isBackVocal: Boolean,
        val isCrazy: Boolean,
        val temp: Int,
        val tone: Int,
        val time: Double,
        val type: PhotoFormat
    )
}
