package picker

import evolution.studio.evoclubuserseries.data.model.`object`.PickerData

/**
 * The picker screen: the item picked there goes, through the host activity, to the screen below
 * it when that screen is a Listener.
 */
interface PickerFragment {

    interface Listener {
        fun onItemPicked(item: PickerData.Item)
    }
}
