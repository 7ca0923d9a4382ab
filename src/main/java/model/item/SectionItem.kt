package model.item

/**
 * Models the rows of a detail screen. Each subclass carries the data for one kind of section and
 * passes its matching SectionType to the base class, so code can branch on type without type
 * checks. The progress, error and empty-review states are singletons with no data. The other
 * sections wrap shop, place, contact, review or free-text fields, most of them nullable.
 */
sealed class SectionItem(val type: SectionType) {
    class InfoSection(val data: ShopDetailItem) : SectionItem(SectionType.INFO)
    class AddressSection(val placeItem: PlaceItem, val address: String?, val description: String?) : SectionItem(SectionType.ADDRESS)
    class WorkSection(val title: String?, val company: String?) : SectionItem(SectionType.WORK)
    class KaraokeSection(val artist: String?, val note: String?, val songTitle: String?, val album: String?) : SectionItem(SectionType.KARAOKE)
    class SocialSection(val phoneList: List<String?>, val website: String?, val email: String?, val link: String?, val facebook: String?) : SectionItem(SectionType.SOCIAL)
    class OtherSection(val content: String?, val description: String?, val title: String?, val note: String?) : SectionItem(SectionType.OTHER)
    object ProgressSection : SectionItem(SectionType.PROGRESS)
    class ReviewHeaderSection(val count: Int) : SectionItem(SectionType.REVIEW_HEADER)
    class ReviewSection(val data: ReviewItem) : SectionItem(SectionType.REVIEW)
    object EmptyReviewSection : SectionItem(SectionType.EMPTY_REVIEW)
    object ErrorSection : SectionItem(SectionType.ERROR)

    enum class SectionType {
        PROGRESS,
        ERROR,
        INFO,
        ADDRESS,
        WORK,
        KARAOKE,
        SOCIAL,
        OTHER,
        REVIEW_HEADER,
        REVIEW,
        EMPTY_REVIEW
    }
}
