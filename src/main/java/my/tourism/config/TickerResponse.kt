/*
 * Only the price is mapped; Gson skips every other key, and BigDecimal keeps its decimal digits
 * exact.
 */
package my.tourism.config

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * One price ticker of the crypto price API, e.g. {"ticker": {"base": "BTC", "target": "USD", "price": "43000.1"}}.
 */
class TickerResponse(@SerializedName("ticker") val ticker: Ticker) {
    class Ticker(@SerializedName("price") val price: BigDecimal)
}
