/*
 * Persists a user id and a set of SavedWallet in private shared preferences; values pass through
 * encodeText on write and decodeText on read, and wallets are stored as Gson JSON.
 */
package my.tourism.wallet.storage

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import my.tourism.exchange.model.SavedWallet
import my.tourism.util.decodeText
import my.tourism.util.encodeText

@SuppressLint("ApplySharedPref")
class WalletStore(private val context: Context) {
   private val prefsName = "inda_prefs"

   private val walletsKey = "sertjhormgpe"

   private val uidKey = "kutyfnyrwxhnliug"

   private val prefs: SharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)

   /**
    * Goes through both setters, so the empty set is written as encoded JSON rather than removed.
    */
   fun clear() {
      uid = null
      wallets = hashSetOf()
   }

   var uid: String?
      get() = decodeText(prefs.getString(uidKey, null))
      set(value) {
         prefs
            .edit()
            .putString(uidKey, encodeText(value))
            .apply()
      }

   /**
    * Each read builds a new set, so changes to it persist only when assigned back.
    */
   var wallets: HashSet<SavedWallet>
      get() = Gson()
         .fromJson(
            decodeText(prefs.getString(walletsKey, null)) ?: "[]",
            WalletSetToken().type
         )
      set(wallets) {
         prefs
            .edit()
            .putString(walletsKey, encodeText(Gson().toJson(wallets)))
            .apply()
      }
}
