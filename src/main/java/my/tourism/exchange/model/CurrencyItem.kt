/*
 * Describes one currency the exchange offers: code, display name, min and max limits, and a
 * selection flag, all filled by Gson, with the icon path resolved when it is read.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName
import my.tourism.util.AppUtils2
import java.math.BigDecimal

class CurrencyItem(

    @field:SerializedName("code")
    val code: String? = null,

    @field:SerializedName("name")
    val name: String? = null,

    @field:SerializedName("icon")
    private val rawIcon: String? = null,

    @field:SerializedName("min")
    val min: BigDecimal = BigDecimal.ZERO,

    @field:SerializedName("max")
    val max: BigDecimal = BigDecimal.ZERO,

    @field:SerializedName("selected")
    var isSelected: Boolean = false
) {

    val icon: String?
        get() = AppUtils2.resolveAgainstBase(rawIcon)

    /**
     * Passes rawIcon and not icon, so the copy resolves the path itself instead of receiving an
     * already resolved value.
     */
    fun copy(): CurrencyItem = CurrencyItem(code, name, rawIcon, min, max, isSelected)

    /**
     * Equality uses only the code, which is what lets ExchangeSelection find an item with indexOf.
     * An item with a null code equals nothing.
     */
    override fun equals(other: Any?): Boolean {
        val itemCode = code
        return if (itemCode == null) false else other is CurrencyItem && itemCode == other.code
    }
}
