/*
 * Turns OkHttp responses from the song, account and club endpoints into app models, and turns some
 * models back into JSON strings. Most public parsers read the body with string(), parse it with
 * org.json and walk a "data" object or array. When the body is missing or empty they return null
 * or a sentinel such as -3, 0 or "false". The club parsers share parseClub and an attribute map
 * from parseAttributes to build a list of display sections. buildCollectionsJson writes a flatter
 * JSON string that parseCollections, parseCollectionUuids and findCollectionByUuid read back, and
 * serializeSongs writes the keys that parseSongs reads.
 */
package app.json2

import app.song.Playlist
import app.song.RemoteDatabase
import app.song.SearchQuery
import app.song.SongEntry
import app.song.SongRecord
import app.song.SongSelection
import app.song.ToneSetting
import app.song.UserProfile
import app.song.OpenPage
import app.state2.Language
import evolution.studio.evoclubuserseries.application.utils.LogUtils
import model.item.CityItem
import model.item.PlaceItem
import model.item.ReviewItem
import model.item.SectionItem
import model.item.ShopDetailItem
import model.item.StarItem
import okhttp3.Response
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no state besides constant key names, so one instance can serve any number of calls.
 * ResponseBody.string() consumes the body, so each Response can be passed to only one of these
 * methods.
 */
class ApiResponseParser {

    /**
     * Key names shared by parsers and serializers; serializeSongs writes songIdKey, orderKey,
     * tempKey, toneKey, updatedKey and deletedKey so its output uses the same names that
     * parseSongs reads.
     */
    private val dataKey = "data"
    private val lyricKey = "lyric"
    private val photoKey = "photo"
    /**
     * Prefix for photo paths: buildCollectionsJson adds "collections/" and parseBanner adds
     * "banners/" before the file name taken from the response.
     */
    private val apiUrl = "http://api.example/"
    private val uuidKey = "uuid"
    private val idKey = "id"
    private val nameKey = "name"
    private val songIdKey = "song_id"
    private val orderKey = "order"
    /**
     * Collection song count, read by parseCollections and findCollectionByUuid and copied through
     * by buildCollectionsJson.
     */
    private val countKey = "songsCount"
    /**
     * Per-song order count read by parseOrderCounts.
     */
    private val timeKey = "order_count"
    private val codeKey = "code"
    private val tempKey = "temp"
    private val toneKey = "tone"
    private val deletedKey = "deleted_at"
    private val updatedKey = "updated_at"
    private val songKey = "song"
    private val artistKey = "artist"

    /**
     * Returns the lyric text from data.lyric, or the string "false" when the body is absent or
     * empty. JSON errors are not caught here and reach the caller.
     */
    fun parseLyric(response: Response): String {
        val responseBody = response.body
        if (responseBody == null) return "false"
        val jsonData = responseBody.string().ifEmpty { return "false" }
        val obj = JSONObject(jsonData)
        val dataObj = obj.getJSONObject(dataKey)
        return dataObj.getString(lyricKey)
    }

    /**
     * Reads the top-level "message" as an int. A missing body, an empty body or any parse failure,
     * including a non-numeric message, yields -3.
     */
    fun getMessageCode(response: Response): Int {
        val responseBody = response.body ?: return -3
        return try {
            // The return inside ifEmpty leaves the whole function with -3, not just the try block.
            val jsonStr = responseBody.string().ifEmpty { return -3 }
            val json = JSONObject(jsonStr)
            json.getInt("message")
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            -3
          }
    }

    /**
     * Returns the first code in errors.token, or 0 when the body is missing or empty, the token
     * key is absent or its array is empty. A body without an "errors" object throws, because
     * nothing here catches it.
     */
    fun getTokenError(response: Response): Int {
        val responseBody = response.body ?: return 0
        val jsonData = responseBody.string().ifEmpty { return 0 }
        val errorObject = JSONObject(jsonData).getJSONObject("errors")
        if(!errorObject.has("token")) return 0
        val tokenArray = errorObject.getJSONArray("token")
        if(tokenArray.length() <= 0) return 0
        return tokenArray.getInt(0)
    }

    /**
     * Builds one SongEntry per data element from its code and order count, keeping the response
     * order. Returns null for a missing or empty body; a malformed element throws.
     */
    fun parseOrderCounts(response: Response): List<SongEntry>? {
        val responseBody = response.body ?: return null
        val jsonData = responseBody.string().ifEmpty { return null }
        val list = mutableListOf<SongEntry>()
        val dataArray = JSONObject(jsonData).getJSONArray(dataKey)
        val arrayLength = dataArray.length()
        for (i in 0 until arrayLength) {
            val orderObject = dataArray.getJSONObject(i)
            val songCode = orderObject.getString(codeKey)
            val orderCount = orderObject.getInt(timeKey)
            val entry = SongEntry.Builder()
                .setSongCode(songCode)
                .setTime(orderCount)
                .build()
            list.add(entry)
        }
        return list
    }

    /**
     * Returns the first code in errors.email, or -3 when the body is missing or empty, the array
     * is empty or parsing fails.
     */
    fun getEmailError(response: Response): Int {
        val responseBody = response.body ?: return -3
        try {
            val jsonData = responseBody.string().ifEmpty { return -3 }
            val emailArray = JSONObject(jsonData).getJSONObject("errors").getJSONArray("email")
            return if(emailArray.length() == 0) -3 else emailArray.getInt(0)
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            return -3
          }
    }

    /**
     * Same lookup as the email variant but for errors.name, with -3 for every absent or failing
     * case.
     */
    fun getNameError(response: Response): Int {
        val responseBody = response.body ?: return -3
        try {
            val jsonData = responseBody.string().ifEmpty { return -3 }
            val nameArray = JSONObject(jsonData).getJSONObject("errors").getJSONArray("name")
            return if(nameArray.length() == 0) -3 else nameArray.getInt(0)
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            return -3
          }
    }

    /**
     * Returns the raw body text, or an empty string when there is no body; this consumes the body.
     */
    fun getBodyString(response: Response): String {
        return if(response.body == null) "" else response.body!!.string()
    }

    /**
     * Returns the first code in errors.email, with -3 when the body is missing or empty, the array
     * is empty or parsing fails.
     */
    fun getEmailErrorCode(response: Response): Int {
        val responseBody = response.body ?: return -3
        try {
            val jsonData = responseBody.string().ifEmpty { return -3 }
            val emailArray = JSONObject(jsonData).getJSONObject("errors").getJSONArray("email")
            return if(emailArray.length() == 0) -3 else emailArray.getInt(0)
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            return -3
          }
    }

    /**
     * Parses each data element into a SongRecord with its list of ToneSetting entries from
     * format_data. Returns null for a missing or empty body. Only temp is optional at song level
     * and defaults to 0; every other key must be present or a JSONException is thrown.
     */
    fun parseSongs(response: Response): List<SongRecord>? {
        val responseBody = response.body ?: return null
        val jsonData = responseBody.string().ifEmpty { return null }
        val songList = mutableListOf<SongRecord>()
        val songArray = JSONObject(jsonData).getJSONArray(dataKey)
        val arrayLength = songArray.length()
        for (i in 0 until arrayLength) {
            val songObject = songArray.getJSONObject(i)
            val favoriteId = songObject.getString(songIdKey)
            val order = songObject.getInt(orderKey)
            val temp = songObject.optInt(tempKey, 0)
            var tone = songObject.getInt(toneKey)
            // Tones outside -6..6 fall back to zero
            if(tone < -6 || tone > 6) tone = 0
            val updatedAt = songObject.getLong(updatedKey)
            val deletedAt = songObject.getLong(deletedKey)
            val settingsArray = songObject.getJSONArray("format_data")
            val settingsCount = settingsArray.length()
            val favoriteSettings = mutableListOf<ToneSetting>()
            for (j in 0 until settingsCount) {
                val settingObject = settingsArray.getJSONObject(j)
                // Each setting carries the parent song_id as its favorite id, so the settings can
                // be matched to their song after parsing.
                val setting = ToneSetting.ToneSettingBuilder()
                    .setCode(settingObject.getString(codeKey))
                    .setTemp(settingObject.getInt(tempKey))
                    .setTone(settingObject.getInt(toneKey))
                    .setFavoriteId(favoriteId)
                    .build()
                favoriteSettings.add(setting)
            }

            val song = SongRecord.SongRecordBuilder()
                .setSongId(songObject.getString(songIdKey))
                .setOrder(order)
                .setTemp(temp)
                .setTone(tone)
                .setUpdatedAt(updatedAt)
                .setDeletedAt(deletedAt)
                .setSettings(favoriteSettings)
                .build()
            songList.add(song)
        }
        return songList
    }

    /**
     * Scans the collections JSON written by buildCollectionsJson for the first element whose uuid
     * equals the argument. It returns that Playlist with its song codes, or null when no element
     * matches or parsing fails.
     */
    fun findCollectionByUuid(uuid: String, body: String): Playlist? {
        return  try {
            val subDataObject = JSONObject(body)
            val subDataArray = subDataObject.getJSONArray(dataKey)
            var i = 0
            val length = subDataArray.length()
            while (i < length) {
                // The counter is raised before use, so i - 1 runs over indexes 0 through length -
                // 1.
                i++
                val subDataObj = subDataArray.getJSONObject(i - 1)
                val dataUuid = subDataObj.getString(uuidKey)
                // Elements with a different uuid are skipped before their songs or fields are
                // read, so only the matching element needs a complete set of fields.
                if(uuid != dataUuid) continue
                val songsArray = subDataObj.getJSONArray("songs")
                val songsCount = songsArray.length()
                val songs = mutableListOf<String>()
                var j = 0
                while (j < songsCount) {
                    j++
                    val song = songsArray.getString(j - 1)
                    songs.add(song)
                }

                val id = subDataObj.getString(idKey)
                val name = subDataObj.getString(nameKey)
                val photo = subDataObj.getString(photoKey)
                val count = subDataObj.getInt(countKey)
                return Playlist(id, dataUuid, name, photo, count, songs)
            }
            null
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            null
          }
    }

    /**
     * Rewrites a collections response into a JSON string {data:[...]}. Each album keeps id, uuid,
     * name and count, gets a full photo URL and has its song objects reduced to a plain array of
     * song codes. Returns null for a missing or empty body and lets JSON errors through.
     */
    fun buildCollectionsJson(response: Response): String? {
        val body = response.body ?: return null
        val subData = body.string().ifEmpty { return null }
        val subDataObject = JSONObject(subData)
        val subDataArray = subDataObject.getJSONArray(dataKey)
        val albumArray = JSONArray()
        var i = 0

        val length = subDataArray.length()
        while (i < length) {
            i++
            val subDataObj = subDataArray.getJSONObject(i - 1)
            // The photo becomes apiUrl + "collections/" + file name, so the code that reads this
            // string gets a complete URL.
            val photo = apiUrl + "collections/" + subDataObj.getString(photoKey)
            val songsArr = subDataObj.getJSONArray("songs")
            val songsCount = songsArr.length()
            val songs = JSONArray()
            var k = 0
            while (k < songsCount) {
                k++
                val songObject = songsArr.getJSONObject(k - 1)
                val songCode = songObject.getString("song_code")
                songs.put(songCode)
            }

            val newAlbum = JSONObject()
                .put(idKey, subDataObj.getString(idKey))
                .put(uuidKey, subDataObj.getString(uuidKey))
                .put(nameKey, subDataObj.getString(nameKey))
                .put(photoKey, photo)
                .put(countKey, subDataObj.getInt(countKey))
                .put("songs", songs)
            albumArray.put(newAlbum)
        }

        // This string is the input format for parseCollections, parseCollectionUuids and
        // findCollectionByUuid.
        return JSONObject().put(dataKey, albumArray).toString()
    }

    /**
     * Reads the data object's key, value and photo into an OpenPage, turning the photo into a full
     * banner URL. Returns null for a missing or empty body.
     */
    fun parseBanner(response: Response): OpenPage? {
        val body = response.body ?: return null
        val subData = body.string().ifEmpty { return null }
        val subDataObject = JSONObject(subData)
        val dataObject = subDataObject.getJSONObject(dataKey)
        val photo = apiUrl + "banners/" + dataObject.getString(photoKey)
        return OpenPage(
            dataObject.getString("key"),
            dataObject.getString("value"),
            photo
        )
    }

    /**
     * Reads name, email and the first photo URL from data. The !! calls throw when the body is
     * absent or empty, and an empty photo array gives an empty URL instead of an error.
     */
    fun parseUserProfile(response: Response): UserProfile {
        val body = response.body
        val data = body!!.string().ifEmpty { null }!!
        val jSon = JSONObject(data)
        val dataObject = jSon.getJSONObject(dataKey)
        val photoArray = dataObject.getJSONArray(photoKey)
        val photoUrl = if(photoArray.length() > 0) photoArray.getJSONObject(0).getString("url") else ""
        val name = dataObject.getString("name")
        val email = dataObject.getString("email")
        return UserProfile(name, email, photoUrl)
    }

    /**
     * Reads the dictionary version and the two download locations from data. Returns null for a
     * missing or empty body and for any parse failure, which is logged.
     */
    fun parseDictionaryInfo(response: Response): RemoteDatabase? {
        return  try {
            // These returns exit the whole function, so they skip the catch branch.
            val body = response.body ?: return null
            val responseBody = body.string().ifEmpty { return null }
            val data = JSONObject(responseBody).getJSONObject(dataKey)
            val v = data.getInt("version")
            val amazonDbUrl = data.getString("url_aws")
            val amazonZipDictionary = data.getString("index_aws")

            RemoteDatabase(v, amazonDbUrl, amazonZipDictionary)
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            null
          }
    }

    /**
     * Turns a JSON filter with "song" and "artist" int arrays into a SongSelection. For example,
     * song [3,7] gives "3,7", and artist [5] gives "5" plus the list [5]. An empty string gives a
     * default SongSelection.
     */
    fun parseSongFilter(json: String): SongSelection {
        if(json.isEmpty()) return SongSelection()
        val jSon = JSONObject(json)
        val songArray = jSon.getJSONArray(songKey)
        val artistArray = jSon.getJSONArray(artistKey)

        val songLength = songArray.length()
        val songIds = mutableListOf<Int>()
        for (i in 0 until songLength) {
            songIds.add(songArray.getInt(i))
        }

        val artistIds = mutableListOf<Int>()
        val artistLength = artistArray.length()
        for (i in 0 until artistLength) {
            artistIds.add(artistArray.getInt(i))
        }

        return SongSelection(songIds.joinToString(separator = ","), artistIds.joinToString(separator = ","), artistIds,)
    }

    /**
     * Returns the top-level token string, or null for a missing or empty body or when parsing
     * fails.
     */
    fun parseToken(response: Response): String? {
        return  try {
            val body = response.body ?: return null
            val jsonBody = body.string().ifEmpty { return null }
            val jSon = JSONObject(jsonBody)
            jSon.getString("token")
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            null
          }
    }

    /**
     * Maps each data element to a CityItem whose name comes from the field for the chosen
     * language. Returns null for a missing or empty body.
     */
    fun parseClubSummaries(response: Response, language: Language): List<CityItem>? {
        val responseBody = response.body ?: return null
        val subData = responseBody.string().ifEmpty { return null }
        val subDataObject = JSONObject(subData)
        val subDataArray = subDataObject.getJSONArray(dataKey)

        val clubList = mutableListOf<CityItem>()
        var i = 0
        val arrayLength = subDataArray.length()
        while (i < arrayLength) {
            i++
            val subDataObj = subDataArray.getJSONObject(i - 1)
            val cityName = getCityNameByLocale(language, subDataObj)
            clubList.add(cityName)
        }
        return clubList
    }

    /**
     * Builds a CityItem from the element's id and its localized name field; a missing field
     * throws.
     */
    private fun getCityNameByLocale(language: Language, subDataObj: JSONObject): CityItem {
        val langKey = getNameKeyByLocale(language)
        val cityName = subDataObj.getString(langKey)
        val id = subDataObj.getInt(idKey)
        return CityItem(id, cityName)
    }

    /**
     * The when has no else branch, so each Language value needs its own name key here.
     */
    private fun getNameKeyByLocale(language: Language): String {
        return when (language) {
            Language.RU -> "name_ru"
            Language.EN -> "name_en"
        }
    }

    /**
     * The main phone is required on the club object, while the second and third phones come from
     * attributes and are null when absent. The list always has three entries, so it can hold
     * nulls.
     */
    private fun parseContacts(obj: JSONObject, attributes: Map<String, String>): SectionItem.SocialSection {
        val phones = listOf(obj.getString("phone"), attributes["phone_2"], attributes["phone_3"])
        val website = attributes["website"]
        val insta = attributes["instagram_link"]
        val faceBook = attributes["facebook_link"]
        val vkontakte = attributes["vk_link"]
        return SectionItem.SocialSection(phones, website, insta, faceBook, vkontakte)
    }

    /**
     * Every karaoke field is optional and is null when its attribute is missing.
     */
    private fun parseKaraoke(attributes: Map<String, String>): SectionItem.KaraokeSection {
        val karaokeHall = attributes["karaoke_hall"]
        val vipHall = attributes["vip_karaoke_hall"]
        val karaokeCost = attributes["karaoke_cost"]
        val vipCost = attributes["vip_karaoke_cost"]
        return SectionItem.KaraokeSection(karaokeHall, vipHall, karaokeCost, vipCost)
    }

    /**
     * Every amenity field is optional and is null when its attribute is missing.
     */
    private fun parseAmenities(attributes: Map<String, String>): SectionItem.OtherSection {
        val cuisine = attributes["cuisine"]
        val hookah = attributes["hookah"]
        val creditCard = attributes["accepting_credit_cards"]
        val parking = attributes["parking"]
        return SectionItem.OtherSection(cuisine, hookah, creditCard, parking)
    }

    /**
     * Builds the club detail screen as an ordered list: info, address, optional working hours,
     * karaoke, contacts, amenities, then reviews. Returns null for a missing or empty body.
     */
    fun parseClubDetails(response: Response, language: Language): List<SectionItem>? {
        val body = response.body ?: return null
        val responseData = body.string().ifEmpty { return null }
        val dataObject = JSONObject(responseData).getJSONObject(dataKey)
        val clubObject = dataObject.getJSONObject("club")
        val attributes = parseAttributes(clubObject.getJSONArray("attribute_list"))
        val sections = mutableListOf<SectionItem>()

        val shopDetail = parseClub(clubObject, language)
        sections.add(SectionItem.InfoSection(shopDetail))
        sections.add(buildLocationInfo(shopDetail, attributes))
        // The working-hours section is added only when at least one of its two attributes exists.
        parseWorkingHours(attributes)?.let { sections.add(it) }
        sections.add(parseKaraoke(attributes))
        sections.add(parseContacts(clubObject, attributes))
        sections.add(parseAmenities(attributes))

        // shopDetail.count is the length of the review array, so zero gives a single empty marker;
        // otherwise a header with the count comes first, followed by one section per review.
        if(shopDetail.count == 0) sections.add(SectionItem.EmptyReviewSection)
        else {
            sections.add(SectionItem.ReviewHeaderSection(shopDetail.count))
            val reviewDataArray = clubObject.getJSONArray("review")
            var i = 0
            val length = reviewDataArray.length()
            while (i < length) {
                i++
                val obj = reviewDataArray.getJSONObject(i - 1)
                val reviewItem = parseReview(obj)
                sections.add(SectionItem.ReviewSection(reviewItem))
            }
        }

        return sections
    }

    /**
     * Pairs the parsed address and coordinates with the optional metro and district attributes.
     */
    private fun buildLocationInfo(shopDetail: ShopDetailItem, attributes: Map<String, String>): SectionItem.AddressSection {
        return SectionItem.AddressSection(
            shopDetail.placeItem,
            attributes["metro"],
            attributes["district"]
        )
    }

    /**
     * Collects the reviewer's photo URLs and name from client_info, plus the rating as a float,
     * the created_at int and the message text. Every key is required.
     */
    private fun parseReview(obj: JSONObject): ReviewItem {
        val clientInfo = obj.getJSONObject("client_info")
        val reviewPhotoList = mutableListOf<String>()
        val reviewPhotoArray = clientInfo.getJSONArray(photoKey)
        val length = reviewPhotoArray.length()
        for (i in 0 until length) {
            val reviewPhoto = reviewPhotoArray.getJSONObject(i)
            reviewPhotoList.add(reviewPhoto.getString("url"))
        }
        val rating = obj.getDouble("rating").toFloat()
        val starItem = StarItem(rating)
        val createdAt = obj.getInt("created_at")
        val name = clientInfo.getString(nameKey)
        val description = obj.getString("message")
        return ReviewItem(reviewPhotoList, starItem, createdAt, name, description)
    }

    /**
     * Parses data.clubs into ShopDetailItem objects in response order through parseClub. Returns
     * null for a missing or empty body.
     */
    fun parseClubList(response: Response, language: Language): List<ShopDetailItem>? {
        val body = response.body ?: return null

        val responseData = body.string().ifEmpty { return null }
        val dataObject = JSONObject(responseData).getJSONObject(dataKey)
        val clubsArray = dataObject.getJSONArray("clubs")

        val clubsList: MutableList<ShopDetailItem> = mutableListOf()
        var i = 0
        val length = clubsArray.length()
        while (i < length) {
            i++
            val clubObject = clubsArray.getJSONObject(i - 1)

            val club = parseClub(clubObject, language)
            clubsList.add(club)
        }
        return clubsList
    }

    /**
     * Builds a ShopDetailItem from one club object. It shares this logic with the detail screen,
     * so both screens parse clubs the same way.
     */
    private fun parseClub(clubObject: JSONObject, language: Language): ShopDetailItem {
        val photoArray = clubObject.getJSONArray(photoKey)
        val photoList = mutableListOf<String>()
        val length = photoArray.length()
        for (i in 0 until length) {
            val photoObject = photoArray.getJSONObject(i)
            // Photos without a filename_as_hash, or with an empty one, are left out of the list
            // instead of causing an error.
            val hash = photoObject.optString("filename_as_hash", "")
            if(hash.isNotEmpty()) photoList.add(hash)
        }

        val pointObject = clubObject.getJSONObject("point")
        val address = clubObject.getString("address")
        val latitude = pointObject.getDouble("latitude")
        val longitude = pointObject.getDouble("longitude")
        val placeItem = PlaceItem(address, latitude, longitude)

        val temp = mutableListOf<String>()
        val typeArray = clubObject.getJSONArray("type")
        val arrayLength = typeArray.length()
        for (i in 0 until arrayLength) {
            val typeObject = typeArray.getJSONObject(i)
            // The key depends only on language, so each pass of the loop gets the same name field.
            val langKey = getNameKeyByLocale(language)
            val clubType = typeObject.getString(langKey)
            temp.add(clubType)
        }

        val id = clubObject.getInt(idKey)
        val name = clubObject.getString(nameKey)
        var tags: String? = null
        // Types are joined with ", ": ["Bar","Karaoke"] becomes "Bar, Karaoke". With no types,
        // tags stays null.
        if (temp.isNotEmpty()) { tags = temp.joinToString() }
        val starItem = StarItem(clubObject.getDouble("rating").toFloat())
        // The review count is the length of the embedded review array, and parseClubDetails uses
        // it to choose between its two review layouts.
        val count = clubObject.getJSONArray("review").length()
        val description = clubObject.getString("description")
        return ShopDetailItem(id, photoList, name, tags, starItem, count, description, placeItem)
    }

    /**
     * Returns null only when both working-hours attributes are absent, so the caller can leave the
     * section out.
     */
    private fun parseWorkingHours(attributes: Map<String, String>): SectionItem.WorkSection? {
        val wHoursRest = attributes["working_hours_rest"]
        val wHoursKaraoke = attributes["working_hours_karaoke"]
        if(wHoursRest == null && wHoursKaraoke == null) return null
        return SectionItem.WorkSection(wHoursRest, wHoursKaraoke)
    }

    /**
     * Reads each data element of the collections JSON into a Playlist without its songs. The list
     * is created outside the try, so a parse failure returns the albums parsed before the error
     * instead of an empty list.
     */
    fun parseCollections(body: String): List<Playlist> {
        val albums = mutableListOf<Playlist>()
        return  try {
            val subDataArray = JSONObject(body).getJSONArray(dataKey)
            var i = 0
            val length = subDataArray.length()
            while (i < length) {
                i++
                val subDataObj = subDataArray.getJSONObject(i - 1)
                val id = subDataObj.getString(idKey)
                val uuid = subDataObj.getString(uuidKey)
                val name = subDataObj.getString(nameKey)
                val photo = subDataObj.getString(photoKey)
                val count = subDataObj.getInt(countKey)
                val album = Playlist(id, uuid, name, photo, count)
                albums.add(album)
            }
            albums
          } catch (e: Throwable) {
            LogUtils.logThrowable(e)
            albums
          }
    }

    /**
     * Writes each query's text as "body" with its timestamp into {"search_query":[...]}. On a
     * JSONException the fallback string with an empty array is returned instead.
     */
    fun serializeSearchQueries(searchQueries: List<SearchQuery?>): String {
        return  try {
            val searchQueriesArray = JSONArray()
            for (searchQuery in searchQueries) {
                val jSonObject = JSONObject()
                    .put("body", searchQuery!!.query)
                    .put("timestamp", searchQuery.timestamp)
                searchQueriesArray.put(jSonObject)
            }

            JSONObject().put("search_query", searchQueriesArray).toString()
          } catch (e: JSONException) {
            LogUtils.logThrowable(e)
            "{search_query:[]}"
          }
    }

    /**
     * Returns the uuid of each collection in the order given, or null for an empty string. JSON
     * errors are not caught.
     */
    fun parseCollectionUuids(body: String): List<String>? {
        if(body.isEmpty()) return null
        val arrayDest: MutableList<String> = ArrayList<String>()
        val subDataArray = JSONObject(body).getJSONArray(dataKey)
        var i = 0
        val arrayLength = subDataArray.length()
        while (i < arrayLength) {
            i++
            val subDataObj = subDataArray.getJSONObject(i - 1)
            val collectionUuid = subDataObj.getString(uuidKey)
            arrayDest.add(collectionUuid)
        }
        return arrayDest
    }

    /**
     * Writes songs as {"song_data":[...]} using the keys that parseSongs reads. On a JSONException
     * the fallback string with an empty array is returned instead.
     */
    fun serializeSongs(songs: List<SongRecord>): String {
        return  try {
            val resArray = JSONArray()
            for (song in songs) {
                val currentSongData = JSONObject()
                    .put(songIdKey, song.songId)
                    .put(orderKey, song.order)
                    .put(tempKey, song.temp)
                    .put(toneKey, song.tone)
                    .put(updatedKey, song.updatedAt)
                    .put(deletedKey, song.deletedAt)

                val currentSongSettings = song.settings
                // format_data is written only when the song has settings. Each setting keeps code,
                // temp and tone, but not its favorite id.
                if(currentSongSettings != null) {
                    val selectedSong = JSONArray()
                    for (selectedItem in currentSongSettings) {
                        val currentSong = JSONObject()
                            .put(codeKey, selectedItem.code)
                            .put(tempKey, selectedItem.temp)
                            .put(toneKey, selectedItem.tone)
                        selectedSong.put(currentSong)
                    }
                    currentSongData.put("format_data", selectedSong)
                }
                resArray.put(currentSongData)
            }
            val dataObj = JSONObject().put("song_data", resArray)
            dataObj.toString()
        } catch (t: org.json.JSONException) {
            LogUtils.logThrowable(t)
            "{song_data:[]}"
          }
    }

    /**
     * Flattens the club's list of key/value objects into a map. Keys are assumed to be unique; if
     * a key repeats, the later value replaces the earlier one.
     */
    private fun parseAttributes(attributeArray: JSONArray): Map<String, String> {
        val resultAttrs = mutableMapOf<String, String>()
        val length = attributeArray.length()
        for (i in 0 until length) {
            val attrJson = attributeArray.getJSONObject(i)
            val key = attrJson.getString("key")
            val value = attrJson.getString("value")
            resultAttrs[key] = value
        }

        return resultAttrs
    }
}
