package model.item

/**
 * Gathers the shop details shown in an InfoSection, including its star rating and PlaceItem
 * location.
 */
class ShopDetailItem(
    val id: Int,
    val imageUrlList: List<String>,
    val name: String,
    val address: String?,
    val starItem: StarItem,
    val count: Int,
    val info: String,
    val placeItem: PlaceItem
)
