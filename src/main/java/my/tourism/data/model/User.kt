/*
 * Holds a user account as returned in JSON: identity, wallet addresses, balances, power, ad
 * counters and referral data. Apart from id and refererId, the fields are private, and only
 * balanceText exposes the balance, formatted as hundredths. toString writes the object back as
 * JSON, and parse reads it, returning null on malformed input.
 */
package my.tourism.data.model

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

class User {
    @SerializedName(value = "id")
    val id: Long = 0

    @SerializedName(value = "name")
    private val name: String? = null

    @SerializedName(value = "email")
    private val email: String? = null

    @Transient
    @SerializedName(value = "pass")
    private val pass: String? = null

    @SerializedName(value = "blocked")
    private val blocked: Boolean = false

    @SerializedName(value = "reviewed")
    private val reviewed: Boolean = false

    @SerializedName(value = "wallet_webmoney")
    private val webmoney: String? = null

    @SerializedName(value = "wallet_btc")
    private val btc: String? = null

    @SerializedName(value = "balance")
    private val balance: Long = 0

    @SerializedName(value = "balance_btc")
    private val balanceBTC: Long = 0

    @SerializedName(value = "power")
    private val power: Long = 0

    @SerializedName(value = "ad_count_today")
    private val adCountToday: Long = 0

    @SerializedName(value = "ad_shown_timestamp")
    private val adShownTimeStamp: Long = 0

    @SerializedName(value = "reg_time")
    private val regTime: Long = 0

    @SerializedName(value = "ref_id")
    val refererId: Long = -1

    @SerializedName(value = "ref_count")
    private val refCount: Long = 0

    @SerializedName(value = "ref_balance")
    private val refBalance: Long = 0

    val balanceText: String
        get() = BigDecimal(balance).setScale(2, RoundingMode.FLOOR).divide(BigDecimal(100)).toString()

    override fun toString(): String {
        return Gson().toJson(this)
    }

    companion object {

        fun parse(json: String?): User? {
            // Malformed JSON yields null rather than an exception. Null or empty input also yields
            // null from Gson.
            return try {
                Gson().fromJson<User>(json, User::class.java)
            } catch (e: Exception) {
                null
            }

        }
    }
}
