package presenter

import app.settings.AppSettings
import app.presenter.view2.BasicView
import contract.LocaleSetter

class ReloadPreferencePresenter(
    private val callback: LocaleSetter,
    private val preferenceRepo: AppSettings
) : BasePresenter(), BasicView {

    /**
     * Sends the stored UI language to the callback once.
     */
    override fun init() {
        callback.setLanguage(preferenceRepo.appLanguage)
    }

}
