/*
 * Keeps the user's saved wallets in a WalletStore. Every change reads the stored set, edits it and
 * writes the whole set back. filterWallets lists one currency's wallets, newest first.
 */
package my.tourism.exchange.model

import my.tourism.wallet.storage.WalletStore

class SavedWalletRepository(private val prefs: WalletStore) {

    private fun saveWallet(wallet: SavedWallet) {
        val set = prefs.wallets
        // Removes before adding because a set keeps its existing equal element on add. Doing both
        // replaces an entry with the same currency and address, so the new name and time take
        // effect.
        set.remove(wallet)
        set.add(wallet)
        prefs.wallets = set
    }

    /**
     * The currency match ignores case, so the token "btc" matches the currency "BTC". A null token
     * gives an empty list.
     */
    fun filterWallets(token: String?, allWallets: MutableSet<SavedWallet> = prefs.wallets): List<SavedWallet> {
        token ?: return emptyList()
        return allWallets
            .filter { token.equals(it.currency, true) }
            .sortedWith(Comparator { first, second -> signOf(second.changedTime - first.changedTime) })
    }

    fun removeWallet(wallet: SavedWallet) {
        val set = prefs.wallets
        set.remove(wallet)
        prefs.wallets = set
    }

    fun addWallet(
        currency: String?,
        address: String?,
        name: String?
    ) {
        // A missing currency or address makes this a silent no-op. A null name is stored as it is.
        if (currency == null) return
        if (address == null) return
        saveWallet(SavedWallet(address, name, currency))
    }

    // Maps a time difference to -1, 0 or 1 so newer wallets sort first.
    private fun signOf(value: Long): Int {
        if (value > 0L) return 1
        if (value < 0L) return -1
        return 0
    }
}
