package my.tourism.faces.presenter

import n.m.b

/**
 * Ignores every throwable, so failures produce no view change.
 */
object NoOpErrorAction : b<Throwable> {
    override fun a(t: Throwable) {
        // NoOp
    }
}
