/*
 * SessionCache has no fields, and its clear returns at once, so repeated calls change nothing.
 */
package my.tourism.data

/**
 * Data kept for one bonus screen session, cleared when the screen is destroyed. Nothing in the
 * app stores into it yet, so clearing has nothing to drop.
 */
object SessionCache {
    fun clear() {
    }
}
