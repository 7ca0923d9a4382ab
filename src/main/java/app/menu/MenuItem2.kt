/*
 * Models menu rows as a closed set of item kinds. Each kind carries a fixed ItemType tag, so code
 * can branch on the kind without type checks. Headers hold a title and an optional subtitle. Key
 * items and button items each come in a toggle form and an always-checked form. The divider is a
 * single shared object.
 */
package app.menu

sealed class MenuItem2(val type: ItemType) {

    enum class ItemType {
        HEADER, KEY, BUTTON, DIVIDER
    }

    class HeaderItem(private val title: String, private val subtitle: String = "") : MenuItem2(ItemType.HEADER) {
        fun getTitle(): String = title
        fun getSubtitle(): String = subtitle
    }

    sealed class KeyItem(private val key: String, private val value: String) : MenuItem2(ItemType.KEY) {
        abstract fun isChecked(): Boolean
        fun getKey(): String = key
        fun getValue(): String = value
        class ToggleKeyItem(key: String, value: String) : KeyItem(key, value) {
            /**
             * Starts false and no shown code changes it, so a toggle key item reports unchecked.
             */
            private var checked: Boolean = false
            override fun isChecked(): Boolean = checked
        }
        class CheckedKeyItem(key: String, value: String) : KeyItem(key, value) {
            private val checked: Boolean = true
            override fun isChecked(): Boolean = checked
        }


    }

    sealed class ButtonItem(private val text: String) : MenuItem2(ItemType.BUTTON) {
        abstract fun getValue(): Boolean
        fun getKey(): String = text
        /**
         * Here getValue returns the checked flag, while isChecked returns the string given at
         * construction.
         */
        class ToggleButtonItem(text: String, private val value: String) : ButtonItem(text) {
            private var checked: Boolean = false
            override fun getValue(): Boolean = checked
            fun isChecked(): String = value
        }
        /**
         * getValue always returns true, and isChecked returns the name string.
         */
        class CheckedButtonItem(text: String, private val name: String) : ButtonItem(text) {
            private val checked: Boolean = true
            override fun getValue(): Boolean = checked
            fun isChecked(): String = name
        }

    }

    object DividerItem : MenuItem2(ItemType.DIVIDER)

}
