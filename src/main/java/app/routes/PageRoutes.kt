package app.routes

/**
 * Paths of the pages fetched by key: club details by club id, song lyrics by song id.
 */
object PageRoutes {
    fun indexRoute(): (Int) -> String = { index -> "/api/club/$index" }
    fun idRoute(): (String) -> String = { id -> "/api/song/$id/lyric" }
}
