/*
 * Base setup hook whose initialize does nothing unless a subclass overrides it to prepare the
 * TourismApplication.
 */
package my.tourism.app

open class AppInitializer {
    open fun initialize(application: TourismApplication) {}
}
