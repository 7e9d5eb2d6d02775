package my.tourism.amount

import my.tourism.exchange.model.SavedWallet
import my.tourism.ui.base.list.FilterableAdapter

class WalletAmountController(private val onLoadingChanged: (Boolean) -> Unit,
                             private val onEmptyChanged: (Boolean) -> Unit,
                             private val onWalletSelected: (SavedWallet) -> Unit,
                             private val onItemButtonClicked: (SavedWallet) -> Unit = {},
                             onRefresh: () -> Unit = {}) {

    private var pendingUpdate = false
    val adapter = FilterableAdapter(::onWalletClick,
            WalletViewHolder.Companion::onCreateViewHolder,
            WalletViewHolder.Companion::onBindViewHolder,
            itemsSameCallback = { item, other -> item.matchesName(other) },
            contentsSameCallback = { a, b -> a == b },
            onItemPositionClick = ::onItemButtonClick)

    init {
        // Both states start off until the first update request or wallet list arrives.
        onLoadingChanged(false)
        onEmptyChanged(false)
    }

    // The holder reports its view type when its delete button is pressed.
    private fun onItemButtonClick(wallet: SavedWallet, position: Int) {
        when (position) {
            WalletViewHolder.VIEW_TYPE -> onItemButtonClicked(wallet)
        }
    }

    private fun onWalletClick(wallet: SavedWallet) {
        onWalletSelected.invoke(wallet)
        // Picking a wallet ends any pending update and switches loading off.
        consumePendingFlag()
    }

    private fun updateEmptyState(updatedItems: List<SavedWallet>) {
        onEmptyChanged.invoke(updatedItems.isNotEmpty())
    }

    private fun updateLoadingState() {
        onLoadingChanged.invoke(pendingUpdate)
    }

    // Returns whether an update was pending, then clears it and reports loading off.
    fun consumePendingFlag(): Boolean {
        val oldFlagValue = pendingUpdate
        pendingUpdate = false
        updateLoadingState()
        return oldFlagValue
    }

    fun submitWallets(updatedItems: List<SavedWallet>) {
        adapter.setItems(updatedItems)
        // Only an empty list clears the pending flag here; with items, it stays set until a wallet
        // is clicked.
        updatedItems.takeIf { it.isEmpty() }?.run {
            consumePendingFlag()
        }
        updateEmptyState(updatedItems)
    }

    // Returns true if no update was pending before this call.
    fun requestUpdate(): Boolean {
        val oldFlagValue = pendingUpdate
        val value = oldFlagValue.not()
        // Repeated calls keep the flag set, so only the first call after a consume returns true.
        pendingUpdate = true
        updateLoadingState()
        return value
    }
}
