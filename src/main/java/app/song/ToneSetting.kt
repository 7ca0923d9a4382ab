/*
 * Describes one tone setting: a code, tempo, tone and favorite id. It can only be created through
 * the nested ToneSettingBuilder, whose fields default to empty strings and zeros. favoriteId is
 * private and leaves the object only through toContentValues, which writes all four fields.
 * SongRecord treats the code as the key when it replaces settings.
 */
package app.song

import android.content.ContentValues

class ToneSetting private constructor(c: String, t: Int, tn: Int, fa: String) {
    val code: String = c
    val temp: Int = t
    val tone: Int = tn
    private val favoriteId: String = fa

    fun toContentValues(): ContentValues {
        val values = ContentValues()
        values.put("code", code)
        values.put("temp", temp)
        values.put("tone", tone)
        values.put("favorite_id", favoriteId)
        return values
    }


/**
 * Nested, not inner, so it is referred to as ToneSetting.ToneSettingBuilder. Each setter returns
 * the builder for chaining.
 */
class ToneSettingBuilder {
    private var code: String = "";
    private var temp: Int = 0;
    private var tone: Int = 0;
    private var favoriteId: String = "";


    fun setCode(code: String): ToneSettingBuilder {
        this.code = code;
        return this;
    }

    fun setTemp(temp: Int): ToneSettingBuilder {
        this.temp = temp;
        return this;
    }

    fun setTone(tone: Int): ToneSettingBuilder {
        this.tone = tone;
        return this;
    }

    fun setFavoriteId(favoriteId: String): ToneSettingBuilder {
        this.favoriteId = favoriteId;
        return this;
    }


    fun build(): ToneSetting{
        return ToneSetting(code, temp, tone, favoriteId);
    }
}


}
