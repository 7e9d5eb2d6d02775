/*
 * Holds the server's lists of input and output currencies and the chosen index in each, and keeps
 * every item's isSelected flag in step with those indexes. The select methods locate an item by
 * CurrencyItem's code equality, store its index and call refresh, which rewrites the flag on every
 * item in both lists.
 */
package my.tourism.exchange.model

import com.google.gson.annotations.SerializedName

class ExchangeSelection {

    @SerializedName("input")
    lateinit var inputs: List<CurrencyItem>
        private set

    @SerializedName("output")
    lateinit var outputs: List<CurrencyItem>
        private set

    @SerializedName("selectedInput")
    var selectedInput: Int = 0
        private set

    @SerializedName("selectedOutput")
    var selectedOutput: Int = 0
        private set

    val currentPair: CurrencyPair
        get() = CurrencyPair(inputs[selectedInput], outputs[selectedOutput])

    private fun markSelected(items: List<CurrencyItem>, selectedItem: Int) = items.forEachIndexed { index, item ->
        item.isSelected = index == selectedItem
    }

    fun selectInput(item: CurrencyItem) {
        // indexOf gives -1 for an item with a null code or one not in inputs, and refresh then
        // clears every input flag.
        selectedInput = inputs.indexOf(item)
        refresh()
    }

    fun selectOutput(item: CurrencyItem) {
        selectedOutput = outputs.indexOf(item)
        refresh()
    }

    /**
     * Returns this so a freshly parsed selection can be marked and used in one expression. Until
     * it runs, the flags are whatever the JSON held.
     */
    fun refresh(): ExchangeSelection {
        markSelected(inputs, selectedInput)
        markSelected(outputs, selectedOutput)
        return this
    }
}
