/*
 * Callbacks the PIN presenter uses to drive its screen: titles for each mode, the dot count, and
 * the results of registering or checking a PIN.
 */
package my.tourism.ui.settings.pin_code

import my.tourism.ui.base.ActionTarget

interface PinCodeView : ActionTarget {

    fun onPinVerified()

    fun onWrongPin()

    fun onWrongPinTries(tries: Int)

    fun clear()

    fun onPinRegistered()

    fun updatePinDots(length: Int)

    fun showEnterPinUi()

    fun showNewPinUi()

    fun showRepeatPinUi()

    fun onPinNotEqual()
}
