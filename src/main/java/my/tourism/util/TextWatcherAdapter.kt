/*
 * Implements TextWatcher by forwarding each of its three callbacks to an optional lambda given at
 * construction. A callback left null is ignored, so callers pass only the events they need.
 */
package my.tourism.util

import android.text.Editable
import android.text.TextWatcher

class TextWatcherAdapter(
    private val _onBeforeTextChanged: ((p0: CharSequence, p1: Int, p2: Int, p3: Int) -> Unit)? = null,
    private val _onTextChanged: ((p0: CharSequence, p1: Int, p2: Int, p3: Int) -> Unit)? = null,
    private val _afterTextChanged: ((Editable)-> Unit)? = null
) : TextWatcher {

    override fun afterTextChanged(s: Editable) {
        _afterTextChanged?.invoke(s)
    }

    override fun beforeTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        _onBeforeTextChanged?.invoke(p0, p1, p2, p3)
    }

    override fun onTextChanged(p0: CharSequence, p1: Int, p2: Int, p3: Int) {
        _onTextChanged?.invoke(p0, p1, p2, p3)
    }
}
