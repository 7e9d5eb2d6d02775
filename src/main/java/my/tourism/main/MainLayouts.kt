/*
 * Maps an optional integer screen type to a main-screen layout resource. The nested LayoutPicker
 * and the static getters both read the same private constants, so a code taken from get6Buttons
 * matches its branch in layoutFor.
 */
package my.tourism.main

import cloud.money.server.mining.R

object MainLayouts {
	
	val picker = LayoutPicker()
	
	class LayoutPicker {
		
		// Null and any code without a branch, such as 4 or 7, fall back to the plain main layout,
		// while 8 selects the eight-button layout.
		fun layoutFor(type: Int?): Int {
			return when (type) {
				null -> R.layout.fragment_main
				get2ButtonsType() -> R.layout.fragment_main_2_buttons
				get3ButtonsType() -> R.layout.fragment_main_3_buttons
				get6ButtonsType() -> R.layout.fragment_main_6_buttons
				get8ButtonsType() -> R.layout.fragment_main_8_buttons
				getUpAndDownTypeValue() -> R.layout.fragment_main_up_and_down
				getFragmentTypeValue() -> R.layout.fragment_main_fragment
				else -> R.layout.fragment_main
			}
		}
		
		fun getContainerLayout() = R.layout.fragment_main_container
		
		// The none code 0 has no branch in layoutFor, so it reaches the else default, which is the
		// same layout as null.
		fun getNoneTypeValue() = getNoneType()
		fun getFragmentTypeValue() = getFragmentType()
		fun getUpAndDownTypeValue() = getUpAndDownType()
		
		fun get2ButtonsType() = get2Buttons()
		fun get3ButtonsType() = get3Buttons()
		fun get6ButtonsType() = get6Buttons()
		fun get8ButtonsType() = get8Buttons()
	}
	
	private const val NONE_TYPE = 0
	private const val UP_AND_DOWN_TYPE = 1
	private const val TWO_BUTTONS_TYPE = 2
	private const val THREE_BUTTONS_TYPE = 3
	private const val SIX_BUTTONS_TYPE = 6
	private const val EIGHT_BUTTONS_TYPE = 8
	private const val FRAGMENT_TYPE = -1
	
	@JvmStatic
	fun getNoneType() = NONE_TYPE
	
	@JvmStatic
	fun getFragmentType() = FRAGMENT_TYPE
	
	@JvmStatic
	fun getUpAndDownType() = UP_AND_DOWN_TYPE
	
	@JvmStatic
	fun get2Buttons() = TWO_BUTTONS_TYPE
	
	@JvmStatic
	fun get3Buttons() = THREE_BUTTONS_TYPE
	
	@JvmStatic
	fun get6Buttons() = SIX_BUTTONS_TYPE
	
	@JvmStatic
	fun get8Buttons() = EIGHT_BUTTONS_TYPE
}
