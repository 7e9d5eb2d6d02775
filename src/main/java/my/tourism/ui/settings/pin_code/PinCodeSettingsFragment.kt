/*
 * Shows a settings screen whose switch mirrors whether appContainer reports a stored PIN. Toggling
 * the switch either resets the stored PIN through setPin and resyncs the switch, or opens
 * PinCodeActivity to create a PIN. The switch is re-read on every resume, so it reflects what
 * happened in PinCodeActivity once the user comes back.
 */
package my.tourism.ui.settings.pin_code

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.fragment_settings_pin.*
import my.tourism.ui.base.BaseFragment

class PinCodeSettingsFragment : BaseFragment(), CompoundButton.OnCheckedChangeListener {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_settings_pin, container, false)
    }

    /**
     * The branch depends only on appContainer.hasPin(), not on the switch's new value. In the else
     * branch the switch stays visually flipped until onResume calls updateSwitchState after
     * PinCodeActivity returns.
     */
    private fun onPinSwitchToggled() {
        if (appContainer.hasPin()) {
            appContainer.setPin("")
            updateSwitchState()
        } else {
            this.startActivity(PinCodeActivity.newPinIntent(this.activity))
            this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
        }
    }

    // The listener is detached so that setting the state does not trigger a toggle.
    private fun updateSwitchState() {
        pin_switch.setOnCheckedChangeListener(null)
        pin_switch.isChecked = appContainer.hasPin()
        pin_switch.setOnCheckedChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        updateSwitchState()
    }

    /**
     * isChecked is ignored, and the stored PIN state decides what happens.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        onPinSwitchToggled()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
