/*
 * Protects a set of string preferences against outside edits by keeping a sealed snapshot of their
 * values under one key. addEntry registers keys in order. saveIfNeeded compares a checksum of the
 * current values with the stored one. It writes a first snapshot when none is readable. On a
 * mismatch it logs the differing entries and then either restores the snapshot or accepts the new
 * values. keys, values and the snapshot list line up by index.
 */
package my.tourism.miner

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import my.tourism.util.decodeSecret

class PrefsSaver(private val editor: SharedPreferences.Editor, private val prefs: SharedPreferences) {
    /**
     * This concrete TypeToken subclass lets Gson rebuild ArrayList<String> despite type erasure.
     */
    class SavedValuesTypeToken : TypeToken<ArrayList<String>>()

    private val saveKey = "KEY_PREFS_SAVER".decodeSecret(true)
    /**
     * This marker is recorded for an absent preference so that the absence counts in the checksum;
     * a restore turns it back into a remove.
     */
    private val nullMarker = "null"
    private val keys = arrayListOf<String>()
    private val values = arrayListOf<String>()

    fun addEntry(key: String, value: String): PrefsSaver {
        keys.add(key)
        values.add(value)
        return this
    }

    fun saveIfKeyTracked(key: String, value: String?) {
        // Untracked keys are ignored. For a tracked key, the whole snapshot is rebuilt from the
        // current preferences.
        if (keys.indexOf(key) == -1) return
        saveData()
    }

    fun saveIfNeeded(wrapMode: Boolean): PrefsSaver {
        try {
            val saveIsValid: Boolean? = isSaveValid()

            // A null result means no usable snapshot (missing, too short or corrupt), so a fresh
            // one is written. False means the snapshot is intact but the values differ.
            if (saveIsValid == false) verifyAndRestore(wrapMode)
            if (saveIsValid == null) saveData()
        } catch (e: Exception) {
            logSaveEvent("EXC: $e")
        }
        return this
    }

    private fun isSaveValid(): Boolean? {
        // readStoredValue returns the embedded checksum only after verifying it, so equality here
        // means the tracked values are unchanged.
        val savedHash = readStoredValue() ?: return null
        return savedHash == computeChecksum()
    }

    private fun computeChecksum(): String {
        return checksumOf(currentValues())
    }

    private fun currentValues(): ArrayList<String> {
        val out = arrayListOf<String>()

        // The list follows the order of keys, so the checksum and the restore both match positions
        // in the snapshot.
        keys.forEach { key ->
            out.add(prefs.getString(key, null) ?: nullMarker)
        }
        return out
    }

    private fun checksumOf(list: ArrayList<String>): String {
        val json = Gson().toJson(list)
        return my.tourism.util.AppUtils2.md5OfString(json)
    }

    // The stored value is: checksum + encoded values + checksum.
    private fun readStoredValue(): String? {
        val packed = prefs.getString(saveKey, null)
        if (packed == null) {
            onMissing()
            return null
        }

        // Hashing "0" only yields the MD5 hex length of 32, so the shortest accepted value is 65
        // characters.
        val hashLength = my.tourism.util.AppUtils2.md5OfString("0").length
        val totalLength = packed.length

        if (totalLength < hashLength * 2 + 1) {
            reportTooShort()
            return null
        }

        val head = packed.substring(0, hashLength)
        val tail = packed.substring(totalLength - hashLength)
        // The header must equal the footer and also the MD5 of the decoded body, so a truncated or
        // edited body yields null.
        if (head != tail) {
            reportWrongMd5()
            return null
        }

        val sealed =
            packed.substring(hashLength, packed.length - hashLength)
        val inner = my.tourism.util.decodeText(sealed)
        val checkValue = my.tourism.util.AppUtils2.md5OfString(inner ?: "")

        if (head != checkValue) {
            reportWrongMd5()
            return null
        }

        return head
    }

    private fun onMissing() {

    }

    private fun reportTooShort() {
        logSaveEvent("onTooShort")
    }

    private fun reportWrongMd5() {
        logSaveEvent("onWrongSavedMd5")
    }

    private fun verifyAndRestore(wrapMode: Boolean) {
        val current = currentValues()
        val saved = readSavedValues()
        val difference = arrayListOf<String>()

        if (saved == null) {
            logSaveEvent("SAVED_NULL", wrapMode)
            saveData()
            return
        }

        // The counts differ when keys were added or removed since the last snapshot; the snapshot
        // is then rebuilt without any restore.
        if (saved.size != current.size) {
            logSaveEvent("DIFF_COUNT", wrapMode)
            saveData()
            return
        }

        for (i in 0 until saved.size) {
            if (saved[i] == current[i]) continue
            difference.add(values[i])
        }

        val changeNames = Gson().toJson(difference)
        logSaveEvent(changeNames, wrapMode)

        // wrapMode true writes the saved values back, while false accepts the current values as
        // the new snapshot.
        if (wrapMode)
            restoreValues(saved)
        else
            saveData()
    }

    private fun logSaveEvent(detail: String, wrapMode: Boolean = false) {
        unnamed.EventReporter.logEventWithPairs("PREFSSAVER_ACTION", "SelfCode" to (my.tourism.app.prefs.AppPrefs.savedConfigStore().selfCode() ?: "null"), "WRONG" to detail, "REWRITED" to wrapMode.toString())
    }

    private fun restoreValues(saved: ArrayList<String>) {
        for (i in 0 until saved.size) {
            val value = saved[i]
            val key = keys[i]

            if (value == nullMarker)
                editor.remove(key)
            else
                editor.putString(key, value)
        }

        editor.apply()
    }

    private fun readSavedValues(): ArrayList<String>? {
        try {
            val packed: String? = prefs.getString(saveKey, null)

            if (packed != null) {
                val offset = my.tourism.util.AppUtils2.md5OfString("0").length
                // The layout was already verified by isSaveValid before this is reached; any
                // decode or parse error returns null.
                val sealed = packed.substring(offset, packed.length - offset)
                val json = my.tourism.util.decodeText(sealed)
                val type = SavedValuesTypeToken().type
                return Gson().fromJson(json, type)
            }
        } catch (ignored: Exception) {

        }
        return null
    }

    private fun saveData() {
        val value: ArrayList<String> = currentValues()
        val json: String = Gson().toJson(value)

        val hashedHeader: String = my.tourism.util.AppUtils2.md5OfString(json)
        val sealed = my.tourism.util.encodeText(json)
        val hashedFooter: String = hashedHeader

        // The stored value is the MD5 of the JSON, then the encoded JSON, then the same MD5,
        // matching the layout parsed by readStoredValue.
        val entire = hashedHeader + sealed + hashedFooter

        editor.putString(saveKey, entire).apply()
    }
}
