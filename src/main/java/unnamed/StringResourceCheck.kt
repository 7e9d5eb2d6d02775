/*
 * Reports whether the named string resource exists in the app package. getIdentifier returns 0
 * when it does not.
 */
package unnamed

import my.tourism.app.TourismApplication

object StringResourceCheck {
    fun checkStringResourceExists(): Boolean {
        return TourismApplication.getAppContext().resources.getIdentifier(
            "",
            "string",
            TourismApplication.getAppContext().packageName
        ) != 0
    }
}
