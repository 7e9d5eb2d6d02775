/*
 * Checks a typed code and, if it passes, asks the model to apply it, reporting to the view at each
 * step.
 */
package my.tourism.promocode

import my.tourism.ui.base.BasePresenter

class PromoCodePresenter : BasePresenter<PromoCodeView>() {

    private val model: PromoCodeModel = PromoCodeModel()

    override fun createView(): PromoCodeView {
        return PromoCodeViewProxy()
    }

    fun submitPromoCode(text: String) {
        val id = PromoCodeParser.parse(text)
        // Rejects text that does not parse, and an id equal to the current user's own id.
        if (id != null && id != model.getCurrentUser()?.id) {
            verifyCode(id)
        } else {
            view.showInvalidCode()
        }
    }

    private fun verifyCode(id: Long) {
        view.showProgress()
        model.requestPromoCode(id).subscribe({
            view.hideProgress()
            // Counts as success only when the returned user's refererId equals the submitted id.
            if (it.refererId == id) {
                view.showSuccess()
            } else {
                view.showInvalidCode()
            }
        }, {
            view.hideProgress()
            view.showSendError()
        })
    }

}
