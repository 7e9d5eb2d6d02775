/*
 * Screen operations the contacts presenter drives, from loading to showing contacts.
 */
package my.tourism.ui.contacts

import my.tourism.config.PlaceInfo
import my.tourism.ui.base.ActionTarget

interface ContactsView : ActionTarget {
    fun showLoading()
    fun showContent()
    fun showError()
    fun hideError()
    fun showContacts(contacts: PlaceInfo)
}
