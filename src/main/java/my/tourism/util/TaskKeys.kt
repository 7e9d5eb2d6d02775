/*
 * Maps offer categories to four level slots kept in MinerStorage and decides whether a slot may
 * advance. tryClaim reads the slot's current level, seeding it with the first list entry when
 * empty. It compares that level against a reward read from the miner and stores the matching
 * upgrade back into the same slot.
 */
package my.tourism.util

import java.util.ArrayList
import my.tourism.miner.MinerStorage
import my.tourism.offer.model.Level
import my.tourism.offer.model.Offer

class TaskKeys {

    companion object{
        fun getSurveyKey() = "survey"

        fun getSurvey2Key() = "survey2"

        fun getTaskKey() = "task"

        /**
         * This returns the same string as getVideoKey. So one category value selects the status A
         * slot in findItemByType and also the progress reward in rewardFor.
         */
        fun getVideoAltKey() = "video"

        fun getHashrateKey() = "hashrate"

        fun getVideoKey() = "video"

        fun rewardFor(miner: MinerStorage, key: String?): Long{
            // Any key other than these two, including null, yields a reward of 0.
            if (key == getHashrateKey()) return miner.getTotalHashrate()
            if (key == getVideoKey()) return miner.getProgress()
            return 0
        }

        // Selects the first item when nothing is stored yet, then reads the stored item back
        fun pickItem (items: ArrayList<Level>, getter: () -> Level?,  setter: (Level?) -> Unit) : Level? {
            if (items.isEmpty()) return null

            if (getter() == null) setter(items.first())
            return getter()
        }

        fun findItemByType(miner: MinerStorage, items: ArrayList<Level>, key: String?) : Level? {
            return when(key){
                // Each branch pairs the getter and setter of one slot. A null or unknown key
                // returns null without touching storage.
                getTaskKey() -> pickItem(items, { miner.getRefStatusC() }, { miner.setStatusC(it) })
                getVideoAltKey() -> pickItem(items, { miner.getRefStatusA() }, { miner.setStatusA(it) })
                getSurveyKey() -> pickItem(items, { miner.getStatsA() }, { miner.setStatsA(it) })
                getSurvey2Key() -> pickItem(items, { miner.getStatsB() }, { miner.setStatsB(it) })
                else -> null
            }
        }

        fun findItem(offer: Offer, miner: MinerStorage): Level? {
            val items = offer.unitDependentLevels

            return findItemByType(miner, items, offer.category)
        }

        fun invokeIfPresent(level: Level?, block : (Level)-> Unit): Boolean {
            if (level == null) return false
            block(level)
            return true
        }

        fun applyTo(miner: MinerStorage, item: Level?, key: String?): Boolean {

            // A null item or key writes nothing. An unknown key also falls through to false.
            if (item == null || key == null)
                return false

            return when(key){
               getTaskKey() -> invokeIfPresent(item){ miner.setStatusC(it) }
               getVideoAltKey() -> invokeIfPresent(item){ miner.setStatusA(it) }
               getSurveyKey() -> invokeIfPresent(item){ miner.setStatsA(it) }
               getSurvey2Key() -> invokeIfPresent(item){ miner.setStatsB(it) }
                else -> false
            }
        }

        fun tryClaim(miner: MinerStorage, items: ArrayList<Level>, type: String?, key: String?): Boolean{

            // findItemByType may already have stored the first item here, even if the claim below
            // then fails.
            val item = findItemByType(miner, items, type) ?: return false
            val reward = rewardFor(miner, key)
            val claim = item.canAffordNext(reward)
            if (!claim) return false

            val proceedItem = item.findMatchingUpgrade(items) ?: return false
            // The upgrade is written to the slot chosen by type, while the reward was chosen by
            // key.
            return applyTo(miner, proceedItem, type)
        }

        fun tryClaimFrom(offer: Offer, miner: MinerStorage): Boolean{
            // The offer category acts as the slot type and the level type as the reward key.
            return tryClaim(miner, offer.unitDependentLevels, offer.category, offer.levelType)
        }

    }
}
