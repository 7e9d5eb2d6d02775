package my.tourism.config

import com.google.gson.annotations.SerializedName
import java.util.Random

class RolloutPercentage {
    @SerializedName("percentage")
    val percentage = arrayListOf<Int>()

    // Passes when no percent is set, no thresholds exist, or the percent reaches the threshold at the action's index
    fun isInPercentage(action: Action): Boolean {
        val distributionPercent = action.distributionPercent

        if (distributionPercent == null || percentage.isEmpty()) {
            return true
        }

        val distributionIndex = action.distributionIndex
        // A null index counts as 0, and the modulo wraps larger indexes. For example, index 103
        // with 100 thresholds checks percentage[3].
        val i = (distributionIndex ?: 0) % percentage.size
        return distributionPercent >= percentage[i]
    }

    companion object {
        fun createRandom(): RolloutPercentage {
            val rollout = RolloutPercentage()
            val random = Random()
            // Adds 100 thresholds, each from 0 to 99, so a percent of 99 passes any of them.
            for (i in 1..100) {
                rollout.percentage.add(random.nextInt(100))
            }
            return rollout
        }
    }
}
