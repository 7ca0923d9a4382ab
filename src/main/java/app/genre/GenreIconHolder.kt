/*
 * A companion list of twelve genre drawable ids whose positions line up with
 * GenreNameHolder.nameKeys.
 */
package app.genre

import evolution.studio.evoclubuserseries.R

@Retention(AnnotationRetention.RUNTIME)
annotation class GenreIconHolder {
    companion object GenreIcons {
        /**
         * Index 0 is the all-genres icon, and index 2 pairs the country icon with the "folk" key,
         * so reordering here breaks that pairing.
         */
        val iconIds = listOf(
                R.drawable.img_genre_all,
                R.drawable.img_genre_pop,
                R.drawable.img_genre_country,
                R.drawable.img_genre_romance,
                R.drawable.img_genre_retro,
                R.drawable.img_genre_military,
                R.drawable.img_genre_shanson,
                R.drawable.img_genre_rock,
                R.drawable.img_genre_duets,
                R.drawable.img_genre_children,
                R.drawable.img_genre_songs_of_80,
                R.drawable.img_genre_films
        )
    }
}
