/*
 * Implemented by views and presenters that open the screen an Action describes.
 */
package my.tourism.ui.base

import my.tourism.config.Action

interface ActionTarget {

    fun showScreenByAction(action: Action, animate: Boolean, uri: Int? = null)

}
