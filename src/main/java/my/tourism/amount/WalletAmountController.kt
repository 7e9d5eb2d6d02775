package my.tourism.amount

import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.list.FilterableAdapter

class WalletAmountController(private val onListShownChanged: (Boolean) -> Unit,
                             private val onHasWalletsChanged: (Boolean) -> Unit,
                             private val onWalletSelected: (SavedWallet) -> Unit,
                             private val onItemButtonClicked: (SavedWallet) -> Unit = {},
                             onRefresh: () -> Unit = {}) {

    private var listShown = false
    val adapter = FilterableAdapter(::onWalletClick,
            WalletViewHolder.Companion::onCreateViewHolder,
            WalletViewHolder.Companion::onBindViewHolder,
            itemsSameCallback = { item, other -> item.matchesName(other) },
            contentsSameCallback = { a, b -> a == b },
            onItemPositionClick = ::onItemButtonClick)

    init {
        // Both states start off until the list is first shown or a wallet list arrives.
        onListShownChanged(false)
        onHasWalletsChanged(false)
    }

    // The holder reports its view type when its delete button is pressed.
    private fun onItemButtonClick(wallet: SavedWallet, viewType: Int) {
        when (viewType) {
            WalletViewHolder.VIEW_TYPE -> onItemButtonClicked(wallet)
        }
    }

    private fun onWalletClick(wallet: SavedWallet) {
        onWalletSelected.invoke(wallet)
        // Picking a wallet hides the list.
        hideList()
    }

    private fun updateHasWallets(updatedItems: List<SavedWallet>) {
        onHasWalletsChanged.invoke(updatedItems.isNotEmpty())
    }

    private fun updateListShown() {
        onListShownChanged.invoke(listShown)
    }

    // Returns whether the list was shown, then hides it.
    fun hideList(): Boolean {
        val oldFlagValue = listShown
        listShown = false
        updateListShown()
        return oldFlagValue
    }

    fun submitWallets(updatedItems: List<SavedWallet>) {
        adapter.setItems(updatedItems)
        // Only an empty list hides the list here; with items, it stays shown until a wallet
        // is clicked.
        updatedItems.takeIf { it.isEmpty() }?.run {
            hideList()
        }
        updateHasWallets(updatedItems)
    }

    // Returns true if the list was not shown before this call.
    fun showList(): Boolean {
        val oldFlagValue = listShown
        val value = oldFlagValue.not()
        // Repeated calls keep the flag set, so only the first call after hideList returns true.
        listShown = true
        updateListShown()
        return value
    }
}
