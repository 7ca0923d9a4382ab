package model.item

/**
 * Wraps a float star rating; both shops and reviews use it.
 */
data class StarItem(
    val rating: Float,
)
