package model.item

/**
 * Immutable location label with its latitude and longitude as doubles.
 */
data class PlaceItem(
    val location: String,
    val latitude: Double,
    val longitude: Double,
)
