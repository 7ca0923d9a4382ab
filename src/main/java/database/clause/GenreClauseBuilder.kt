package database.clause

import app.song.SongCategory

object GenreClauseBuilder {

    /**
     * Joins the genres onto the songs aliased `s` and keeps those of the category. The slug is
     * left as a `?` for the query's argument.
     */
    fun build(category: SongCategory): String =
        "INNER JOIN songs_to_genre AS to_genre ON to_genre.song_id = s.id\n" +
        "                    INNER JOIN genre ON to_genre.genre_id = genre.id\n" +
        "                WHERE genre.slug = ?"
}
