/*
 * Keeps an EditText showing a non-negative amount with digits grouped in threes and a capped
 * number of fraction digits, and reports each numeric change through onValueChanged.
 * beforeTextChanged records how far the cursor is from the end of the text. onTextChanged then
 * sanitizes the raw text, parses it as a BigDecimal, rewrites the field and puts the cursor back
 * at that same distance from the end. The watcher registers itself in init, so constructing it
 * immediately formats initValue.
 */
package my.tourism.util

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.math.BigDecimal

class CurrencyTextWatcher(
        private val editText: EditText,
        initValue: BigDecimal = BigDecimal("0"),
        decimalPlaces: Int = 3,
        private val groupSeparator: Char = ' ',
        private val decimalPoints: Int = 2,
        private val decimalSeparator: Char = '.',
        private val onValueChanged: ((value: BigDecimal) -> Unit)? = null
) : TextWatcher {
    /**
     * Measured from the end so the cursor keeps its place when reformatting adds or removes
     * separators before it; typing at the end of "1 234" records 0, so the cursor stays at the end
     * of "12 345".
     */
    private var cursorFromEnd: Int = 0
    /**
     * Starts at -1, which sanitized input can never produce because '-' is filtered out, so the
     * first formatted text is always reported.
     */
    private var lastValue = BigDecimal(-1)

    init {
        editText.addTextChangedListener(this)
        setValue(initValue)
    }

    override fun afterTextChanged(s: Editable) {}

    override fun beforeTextChanged(
        s: CharSequence,
        start: Int,
        count: Int,
        after: Int
    ) {
        val selectionStart = editText.selectionStart
        cursorFromEnd = s.length - selectionStart
        // A single deleted group separator shifts the cursor by one more
        if (count - after == 1 && s[start] == groupSeparator) {
            cursorFromEnd += 1
        }
    }

    private fun endsWithDecimalPoint(s: String) = (s.lastOrNull() == '.')

    /**
     * Keeps only digits and the first '.', trims fraction digits beyond decimalPoints (with 2,
     * "12.345" becomes "12.34"), and drops group separators because they are not in allowedChars.
     */
    private fun sanitizeInput(str: String): String {
        var result = str.replace("[$,.]", "")
        val allowedChars = setOf('0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '.')
        result = result.filter { it in allowedChars }
        val decimalPosition = result.indexOf('.')
        if (decimalPosition >= 0) {
            val decimalPortionLen = result.length-1-decimalPosition
            if (decimalPortionLen > decimalPoints) {
                result = result.dropLast(decimalPortionLen - decimalPoints)
            }
            result = result.filterIndexed { index, c -> (index == decimalPosition) || c != '.' }
        }
        // Empty input becomes zero, and a lone point "0.", so the BigDecimal constructor does not
        // throw.
        if (result.isEmpty()) return "0"
        if (result == ".") result = "0."
        result = result.replace('.', decimalSeparator)
        return result
    }

    /**
     * Inserts the separator every groupDigits characters, counting from the right: with 3,
     * "1234567" becomes "1234 567" at offset 4 and then "1 234 567" at offset 1, and the loop
     * stops once no full group is left on the left.
     */
    private fun insertGroupSeparators(
        input: String,
        groupSeparator: String?,
        groupDigits: Int
    ): String {
        if (input.length <= groupDigits || groupSeparator == null || groupSeparator.length < 1) return input
        val result = StringBuilder(input)
        var offset = input.length
        while((offset-groupDigits) > 0) {
            offset -= groupDigits
            result.insert(offset, groupSeparator)
        }
        return result.toString()
    }

    /**
     * Groups only the part of value.toString() before '.', and appends the fraction with its point
     * unless ignoreDecimal is set.
     */
    private fun formatNumber(
        value: BigDecimal,
        groupSeparator: String?,
        groupDigits: Int,
        ignoreDecimal: Boolean
    ): String {
        val strValue = value.toString()
        val decimalIndex = if (strValue.contains('.')) strValue.indexOf(".") else strValue.length
        var integer = strValue.substring(0, decimalIndex)
        integer = insertGroupSeparators(integer, groupSeparator, groupDigits)
        var withDecimal = if (ignoreDecimal)
            ""
        else strValue.substring(decimalIndex)
        return integer+withDecimal
    }

    /**
     * The trailing separator is added back because BigDecimal("12.") prints as "12", which would
     * erase a point the user just typed.
     */
    private fun formatWithOptionalSeparator(value: BigDecimal, shouldAppendSeparator: Boolean): String {
        val decimalSep = if (shouldAppendSeparator) decimalSeparator.toString() else ""
        return formatNumber(value, groupSeparator.toString(), 3, false) + decimalSep
    }

    private fun notifyValueChanged(value: BigDecimal) {
        onValueChanged?.invoke(value)
    }

    fun setValue(value: BigDecimal) {
        editText.setText(formatWithOptionalSeparator(value, false))
    }

    override fun onTextChanged(
        s: CharSequence,
        start: Int,
        before: Int,
        count: Int
    ) {
        val value = BigDecimal(sanitizeInput(s.toString()))
        val shouldAppendDecimalSep = endsWithDecimalPoint(sanitizeInput(s.toString()))
        // The listener is detached while the text is replaced, so setText does not call
        // onTextChanged again recursively.
        editText.removeTextChangedListener(this)
        val result = formatWithOptionalSeparator(value, shouldAppendDecimalSep)
        // Clamped at 0 in case the formatted text is shorter than the recorded distance, for
        // example after digits are deleted.
        val selection = kotlin.math.max(result.length - cursorFromEnd, 0)
        editText.setText(result)
        editText.setSelection(selection)
        editText.addTextChangedListener(this)
        // compareTo ignores scale, so changing "1" to "1.0" is not reported as a change.
        if (lastValue.compareTo(value) != 0) {
            lastValue = value
            notifyValueChanged(value)
        }
    }
}
