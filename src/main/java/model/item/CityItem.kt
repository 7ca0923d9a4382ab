package model.item

/**
 * Immutable city entry that pairs a numeric id with its name.
 */
data class CityItem(
    val id: Int,
    val name: String,
)
