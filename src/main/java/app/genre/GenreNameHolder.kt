/*
 * A companion list of twelve genre name keys, index-matched to GenreIconHolder.iconIds, so any
 * change of order or count here must be made there too.
 */
package app.genre

@Retention(AnnotationRetention.RUNTIME)
annotation class GenreNameHolder {
    companion object GenreNames {
        val nameKeys = listOf(
                "allsongs",
                "pop",
                "folk",
                "romances",
                "retro",
                "military",
                "shanson",
                "rock",
                "duet",
                "child",
                "80th",
                "cinema"
        )
    }
}
