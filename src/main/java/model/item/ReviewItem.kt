package model.item

/**
 * Holds one review's data; since it is not a data class, equality is by identity.
 */
class ReviewItem(
    val imageUrlList: List<String>,
    val starItem: StarItem,
    val rating: Int,
    val userName: String,
    val review: String,
)
