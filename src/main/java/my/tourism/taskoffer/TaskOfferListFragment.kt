/*
 * Shows the offers screen, whose toolbar title carries the user's balance. TaskOfferListPresenter
 * pushes the balance and update errors through TaskOfferListView, and this fragment renders them
 * as the toolbar title and as a message.
 */
package my.tourism.taskoffer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.fragment_task_offer_list_screen.*
import my.tourism.data.model.User
import my.tourism.ui.base.HostActivity
import my.tourism.ui.base.PresenterFragment

class TaskOfferListFragment : PresenterFragment<TaskOfferListPresenter>(),
    TaskOfferListView {

    companion object {
        fun createIntent(context: Context): Intent {
            // Opens this fragment inside HostActivity with an empty argument bundle.
            return HostActivity.createIntent(context, null, createArguments(), TaskOfferListFragment::class.java)
        }

        fun createArguments(): Bundle {
            return Bundle()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_task_offer_list_screen, container, false)
    }

    private fun initToolbar() {
        // Removes the navigation icon, so the toolbar shows no navigation button.
        toolbar.navigationIcon = null
    }

    private fun setToolbarTitle(title: String) {
        toolbar.title = title
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The toolbar is set up here because the synthetic view references are only available once
        // the view exists.
        initToolbar()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun createPresenter(): TaskOfferListPresenter {
        return preferences.getInstance(TaskOfferListPresenter::class.java)
    }

    /**
     * Called when the stored user data fails to update; shown as a plain message.
     */
    override fun showUpdateError() {
        showMessage("Не удалось обновить данные")
    }

    override fun showBalance(user: User) {
        // The title reads, for example, "Баланс: 10 р" when balanceText is "10".
        setToolbarTitle("Баланс: " + user.balanceText + " р")
    }
}
