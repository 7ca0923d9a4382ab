/*
 * An annotation class whose companion holds two parallel palettes of twelve hex colors, bright and
 * dark. getBrightColor and getDarkColor parse the entry at a given index into an Android color
 * int.
 */
package app.genre

import android.graphics.Color

@Retention(AnnotationRetention.RUNTIME)
annotation class ColorHolder {
    companion object ColorPalette {
        private val brightColors = listOf(
                "#0070AA",
                "#294AA5",
                "#332EA6",
                "#952DD4",
                "#AA0033",
                "#DE1010",
                "#DA602C",
                "#BB7F00",
                "#7DAC01",
                "#028403",
                "#0B8C69",
                "#007E90"
        )
        private val darkColors = listOf(
                "#004e76",
                "#192c63",
                "#1f1c64",
                "#591b7f",
                "#66001f",
                "#850a0a",
                "#833a1a",
                "#704c00",
                "#4b6701",
                "#014f02",
                "#07543f",
                "#004c56"
        )

        /**
         * id must be 0 to 11, or get throws IndexOutOfBoundsException. The same id in both getters
         * gives the bright and dark entries from one position, and parseColor runs on every call.
         */
        fun getBrightColor(id: Int) = Color.parseColor(brightColors.get(id))
        fun getDarkColor(id: Int) = Color.parseColor(darkColors.get(id))
    }
}
