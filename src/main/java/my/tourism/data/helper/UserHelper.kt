/*
 * Tracks five boolean facts about the user and makes the first entry in levels whose condition
 * agrees with them the active level, falling back to an empty default level. Each setter stores
 * its fact and re-runs the search. A change of active level notifies listeners only once started
 * is set. It is logged through EventReporter only after start has finished loading levels. The
 * levels list is copied from another UserHelper instance by start or loadLevels.
 */
package my.tourism.data.helper

import unnamed.EventReporter
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class UserHelper {
    @Expose
    private val listeners = ArrayList<Listener>()

    @SerializedName(value = "levels")
    private val levels = ArrayList<HelperLevel>()

    @Expose
    private val defaultLevel = HelperLevel()

    @Expose
    private var hasBalance = false

    @Expose
    private var hasHashRate = false

    @Expose
    private var miningStarted = false

    @Expose
    private var taskCompleted = false

    @Expose
    private var taskInfoShowed = false

    /**
     * Starts as the default level, so until a level matches, state reports the default HelperState
     * values.
     */
    @Expose
    private var currentLevel: HelperLevel = defaultLevel

    @Expose
    private var started = false

    @Expose
    private var shouldLog = false

    val state: HelperState
        get() {
            return currentLevel.state
        }


    private fun matchesLevel(level: HelperLevel): Boolean {
        // A level matches when every non-null flag in its condition equals the current fact. A
        // condition with all flags null matches any facts.
        return (matchesCondition(level.condition.hasBalance, hasBalance)
                && matchesCondition(level.condition.hasHashRate, hasHashRate)
                && matchesCondition(level.condition.miningStarted, miningStarted)
                && matchesCondition(level.condition.taskCompleted, taskCompleted)
                && matchesCondition(level.condition.taskInfoShowed, taskInfoShowed))
    }

    private fun matchesCondition(condition: Boolean?, value: Boolean): Boolean {
        if (condition != null) {
            return value == condition
        }
        return true
    }

    private fun findActiveLevel(): HelperLevel {
        // Order matters: the first matching entry wins even if a later one is more specific, so
        // more specific levels must come earlier in the list.
        for (level in levels) {
            if (matchesLevel(level)) {
                return level
            }
        }
        return defaultLevel
    }

    private fun logStateChange(oldLevel: HelperLevel, newLevel: HelperLevel) {
        EventReporter.logEventWithPairs("HELPER_STATE_CHANGED: " + newLevel.name, Pair("LAST_HELPER_STATE", oldLevel.name))
    }

    private fun notifyListeners() {
        for (listener in listeners) {
            listener.onEvent(state)
        }
    }

    private fun setCurrentLevel(currentLevel: HelperLevel) {
        val fromLevel = this.currentLevel
        // The field is updated before listeners run, so state already returns the new level when
        // they read it.
        this.currentLevel = currentLevel
        if (started) {
            notifyListeners()
        }
        if (shouldLog) {
            logStateChange(fromLevel, currentLevel)
        }
    }

    private fun updateLevel() {
        val activeLevel = findActiveLevel()
        // Uses HelperLevel equality (state and condition, not name), so finding an equal level
        // again neither notifies nor logs.
        if (activeLevel != currentLevel) {
            setCurrentLevel(activeLevel)
        }
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
        // After start, a new listener receives the current state at once instead of waiting for
        // the next change.
        if (started) {
            listener.onEvent(state)
        }
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun reset() {
        // Listeners are cleared first, so level changes caused by the setters below notify nobody.
        // With levels empty, a setter that sees a change makes the default level active again. If
        // no fact changes, currentLevel stays as it was.
        listeners.clear()
        levels.clear()
        setHasBalance(false)
        setHasHashRate(false)
        setMiningStarted(false)
        setTaskCompleted(false)
        setTaskInfoShowed(false)
    }

    fun setHasBalance(hasBalance: Boolean) {
        // Only a real change re-runs the level search, so repeating the same value triggers no
        // events.
        val changed = hasBalance != this.hasBalance
        this.hasBalance = hasBalance
        if (changed) {
            updateLevel()
        }
    }

    fun setHasHashRate(hasHashRate: Boolean) {
        val changed = hasHashRate != this.hasHashRate
        this.hasHashRate = hasHashRate
        if (changed) {
            updateLevel()
        }
    }

    fun setMiningStarted(miningStarted: Boolean) {
        val changed = miningStarted != this.miningStarted
        this.miningStarted = miningStarted
        updateLevel()
        if (changed) {
            updateLevel()
        }
    }

    fun setTaskCompleted(taskCompleted: Boolean) {
        val changed = taskCompleted != this.taskCompleted
        this.taskCompleted = taskCompleted
        if (changed) {
            updateLevel()
        }
    }

    fun setTaskInfoShowed(taskInfoShowed: Boolean) {
        val changed = taskInfoShowed != this.taskInfoShowed
        this.taskInfoShowed = taskInfoShowed
        if (changed) {
            updateLevel()
        }
    }

    fun start(helper: UserHelper?) {
        // started is set before loading, so the level switch found by loadLevels reaches
        // listeners. shouldLog is set afterwards, so that first switch is not logged.
        started = true
        loadLevels(helper)
        shouldLog = true
    }

    fun loadLevels(helper: UserHelper?) {
        // A null helper leaves the current levels and active level untouched.
        if (helper != null) {
            levels.clear()
            levels.addAll(helper.levels)
            updateLevel()
        }
    }

    /**
     * Receives the active level's state on each level change after start, and once on registration
     * after start.
     */
    interface Listener {

        /**
         * @param helperState new state
         */
        fun onEvent(helperState: HelperState)
    }
}
