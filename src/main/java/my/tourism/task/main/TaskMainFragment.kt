package my.tourism.task.main

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.fragment_task_main.*
import my.tourism.data.model.MainScreenSettings
import my.tourism.data.model.User
import my.tourism.taskoffer.TaskOfferListFragment
import my.tourism.promocode.PromoCodeFragment
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment

class TaskMainFragment : PresenterFragment<TaskMainPresenter>(), TaskMainView {

  override fun createPresenter() = preferences.getInstance(TaskMainPresenter::class.java)

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
    super.onCreateView(inflater, container, savedInstanceState)
    return inflater.inflate(R.layout.fragment_task_main, container, false)
  }

  override fun onResume() {
    super.onResume()
  }

  override fun onSaveInstanceState(outState: Bundle?) {
    super.onSaveInstanceState(outState)
    presenter.saveState(outState)
  }

  /**
   * restoreState runs here, once the views exist, because it renders the stored balance into the
   * toolbar. If no user has been stored yet, it logs in first.
   */
  override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    presenter.restoreState(savedInstanceState)

    toolbar.navigationIcon = null

    error_retry.setOnClickListener { presenter.onRetryClick() }
    show_offers_button.setOnClickListener { presenter.onOffersClick() }

    updateOfferVisibility(presenter.offersScreenMode)
    ref_input_button.setOnClickListener { presenter.onRefInputClick() }
  }


  /**
   * listValue shows the embedded offer list. buttonValue shows only the button that opens the offer
   * screen. Any other value hides both.
   */
  private fun updateOfferVisibility(mode: String?) {
    val listVisible = mode == MainScreenSettings.listValue
    val offerVisible = mode == MainScreenSettings.buttonValue

    offer_list.visibility = if (listVisible) View.VISIBLE else View.GONE
    show_offers_button.visibility = if (offerVisible) View.VISIBLE else View.GONE
  }

  private fun setToolbarTitle(title: String) {
    toolbar.title = title
  }

  override fun showUpdateError() {
    showMessage("Не удалось обновить данные")
  }

  /**
   * Each balance update rewrites the toolbar title, including the one replayed when the view
   * reattaches. The offers mode is applied again, since the login stores the settings.
   */
  override fun showBalance(balance: User) {
    setToolbarTitle("Баланс: ${balance.balanceText} р")
    updateOfferVisibility(presenter.offersScreenMode)
  }

  override fun hideProgress() {
    progressBar.visibility = View.GONE
  }

  override fun showProgress() {
    progressBar.visibility = View.VISIBLE
  }

  override fun showError() {
    error_view.visibility = View.VISIBLE
  }

  override fun hideError() {
    error_view.visibility = View.GONE
  }

  override fun setRefInputVisible(visible: Boolean) {
    ref_input_button.visibility = if (visible) View.VISIBLE else View.GONE
  }

  override fun openRefInput() {
    // The view calls this directly or replays it later, so it may run after a reattach instead of
    // at the original click.
    startActivity(PromoCodeFragment.createIntent(activity))
  }

  override fun openOffers() {
    startActivity(TaskOfferListFragment.createIntent(activity))
  }

  companion object {

    fun createIntent(context: Context) =
        HostActivity.createIntent(context, null, newArguments(), TaskMainFragment::class.java)
    fun newArguments() = Bundle()

  }
}
