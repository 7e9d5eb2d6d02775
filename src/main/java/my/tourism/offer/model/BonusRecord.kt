/*
 * Builds display-ready bonus records for an offer: createTaskView gets the wait time and current
 * level from miner storage, then formats two deposit strings and two bonus texts, one plain and
 * one with the promo increase.
 */
package my.tourism.offer.model

import my.tourism.miner.MinerStorage
import my.tourism.config2.RemoteConfig
import kotlin.math.max

class BonusRecord(
    val task: Offer,
    val availableTime: Long,
    val bonusString: String,
    val bonusPromoString: String,
    val depositString: String?,
    val depositButtonString: String?
) {
    companion object {

        fun createTaskView(config: RemoteConfig, task: Offer, minerStorage: MinerStorage, balance: Long?): BonusRecord {
            val availableTime = task.getTimeUntilAvailable(minerStorage)
            // Runs before the deposit and bonus texts, which read task.currentLevel.
            task.updateCurrentLevel(minerStorage)

            val probableDeposit = calculateDeposit(task, balance)
            val depositString = buildDepositText(config, balance, task.isBalance)
            val probableDepositString = buildDepositText(config, probableDeposit, task.isBalance)

            return BonusRecord(
                task,
                availableTime,
                buildBonusText(config, task, 0),
                buildBonusText(config, task, task.promoData.getIncrease()),
                depositString,
                probableDepositString
            )
        }

        /**
         * Truncates balance times level percent over 100, or returns null when either is null;
         * balance 250 at percent 30 gives 75.
         */
        fun calculateDeposit(task: Offer, balance: Long?): Long? {
            return if (balance == null || task.currentLevel?.percent == null) null
            else ((balance * task.currentLevel!!.percent!!).toDouble() / 100.0).toLong()
        }

        private fun buildDepositText(config: RemoteConfig, balance: Long?, isBalance: Boolean?): String? {
            // Null or below 1 gives no text; isBalance true formats as currency, while false or
            // null formats as hashrate.
            if (balance == null || balance < 1) return null
            return if (isBalance == true) config.formatCurrency(balance, true)
            else config.formatHashrate(balance)
        }

        private fun buildBonusText(config: RemoteConfig, task: Offer, increase: Int): String {
            val deposit = config.formatOfferDeposit(task, increase)
            val amount = config.formatBonusAmount(task, true, increase)

            // Percent offers with a category show only a multiplier: the level percent, or else
            // upgradeValue, floored at 100.
            if (task.isPercent && task.category != null) {
                val percent = task.currentLevel?.percent ?: task.upgradeValue
                return "x" + config.formatMultiplier(max(100L, percent), 2, "", "", true)
            }

            // A separator appears only when both parts exist; if neither exists, the result is an
            // empty string.
            val separator = if (deposit != null && amount != null) "; " else ""
            return (deposit ?: "") + separator + (amount ?: "")
        }
    }
}
