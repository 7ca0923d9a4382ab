package app.song

/**
 * How many times a song was ordered, read from the history table's time column.
 */
class Time(val songCount: Int) {

    class Builder {
        private var time = 0

        fun setTime(time: Int) = apply { this.time = time }

        fun build() = Time(time)
    }
}
