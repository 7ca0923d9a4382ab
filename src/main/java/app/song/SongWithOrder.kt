/*
 * Pairs a song with a Time order value, comparing by identity only.
 */
package app.song

class SongWithOrder(val song: Song, val songOrder: Time)
