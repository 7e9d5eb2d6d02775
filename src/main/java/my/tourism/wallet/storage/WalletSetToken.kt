/*
 * Supplies Gson's generic type for deserializing a HashSet of SavedWallet.
 */
package my.tourism.wallet.storage

import com.google.gson.reflect.TypeToken
import my.tourism.exchange.model.SavedWallet

internal class WalletSetToken: TypeToken<HashSet<SavedWallet>>()
