package app.database3

import app.song.Language

abstract class BaseQueries {

    /**
     * Builds the blacklisting clause that replaces `$BlackList` in a query string
     *
     * @param blackSongIds as String separated by coma
     * @param blackArtistIds as String separated by coma
     * @returns `"AND song.id NOT IN ($blackSongIds)
     *      AND song.artist_id NOT IN ($blackArtistIds)"`
     */
    private fun buildBlackClause(blackSongIds: String, blackArtistIds: String): String {
        val emptySongIds = blackSongIds.isEmpty()
        val emptyArtistIds = blackArtistIds.isEmpty()
        
        // The clause starts with AND, so the query must already have a WHERE before `$BlackList`.
        // If both lists are empty, the placeholder becomes an empty string.
        var clause = if (emptySongIds && emptyArtistIds) "" else "AND "

        // Ids are pasted in verbatim, so each string must already be a comma list: "3,7" gives
        // "song.id NOT IN (3,7)".
        val songBlackList = "song.id NOT IN ($blackSongIds)"
        val artistBlackList = "song.artist_id NOT IN ($blackArtistIds)"
        
        if (!emptySongIds && !emptyArtistIds) {
            clause += songBlackList + " AND " + artistBlackList
        } else if (!emptyArtistIds) {
            clause += artistBlackList
        } else if (!emptySongIds) {
            clause += songBlackList
        }
        return clause
    }

    fun applyBlackLists(query: String, songBlackIds: String, artistBlackIds: String) = query.replace(
        oldValue = "\$BlackList",
        newValue = buildBlackClause(songBlackIds, artistBlackIds)
    )

    /**
     * Generates SQL clause to filter songs by language slugs
     *
     * @param languages [Optional] empty array means no filter
     * @returns [String] the generated clause
     */
    fun languageFilter(languages: List<Language>?): String {
        return when {
            // Null and an empty list differ: null gives a filter that matches only an empty slug,
            // while an empty list adds no filter.
            languages == null -> "language_slug IN ('')"
            // Slugs "en" and "ru" give "language_slug IN ('en','ru')". Single quotes are doubled
            // so a slug stays one SQL literal.
            languages.isNotEmpty() -> languages.joinToString(
                separator = "','",
                prefix = "language_slug IN ('",
                postfix = "')"
            ) { it.slug.replace("'", "''") }
            else -> ""
        }
    }
}
