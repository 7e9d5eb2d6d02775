/*
 * Back-press contract whose default canGoBack just runs onBackPressed, so calling it also performs
 * the back handling.
 */
package my.tourism.ui.base

interface BackHandler {

    fun canGoBack(): Boolean = onBackPressed()

    fun onBackPressed(): Boolean

}
