/*
 * An RxJava error callback that drops the throwable, so errors are ignored without any effect.
 */
package my.tourism.faces.presenter

import rx.functions.Action1

object NoOpErrorAction : Action1<Throwable> {
    override fun call(t: Throwable) {
        // NoOp
    }
}
