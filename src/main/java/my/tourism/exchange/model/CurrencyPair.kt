/*
 * Holds the chosen input and output currencies. fromJson rebuilds a pair from JSON text, and
 * either side defaults to an empty item.
 */
package my.tourism.exchange.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

class CurrencyPair(

    @SerializedName("input")
    val input: CurrencyItem = CurrencyItem(),

    @SerializedName("output")
    val output: CurrencyItem = CurrencyItem()
) {
    companion object {
        /**
         * Creates a fresh Gson on each call, with an anonymous TypeToken subclass giving the
         * target type.
         */
        fun fromJson(json: String?): CurrencyPair =
            Gson().fromJson(json, object : TypeToken<CurrencyPair>() {}.type)
    }
}
