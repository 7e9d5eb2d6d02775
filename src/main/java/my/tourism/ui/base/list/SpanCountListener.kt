/*
 * Lets a view holder accept an integer callback, which FilterableAdapter wires to its per-item
 * handler.
 */
package my.tourism.ui.base.list

interface SpanCountListener {
    fun setOnSpanCountChanged(listener: (Int) -> Unit)
}
