package unnamed

import my.tourism.app.TourismApplication

object StringResourceCheck {
    fun checkStringResourceExists(): Boolean {
        return TourismApplication.getContext().resources.getIdentifier(
            "",
            "string",
            TourismApplication.getContext().packageName
        ) != 0
    }
}
