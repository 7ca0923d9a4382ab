/*
 * View contract for a form that sets a name, an email and a Song photo, and answers validity,
 * checked state and size queries.
 */
package app.presenter.view2

import app.song.Song

interface FormView : BaseView {

    fun setName(name: String)

    fun setPhoto(photo: Song)

    fun isValid(): Boolean

    fun setEmail(email: String)

    fun isChecked(): Boolean

    fun getSize(): Int
}
