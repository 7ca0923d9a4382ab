/*
 * Two language constants; declaration order gives RU ordinal 0 and EN ordinal 1.
 */
package app.state2

enum class Language {
    RU, EN
}
