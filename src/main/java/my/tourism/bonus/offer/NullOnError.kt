/*
 * Maps any error to null, so onErrorReturn emits one null value.
 */
package my.tourism.bonus.offer

import rx.functions.Func1

internal object NullOnError : Func1<Throwable, Long?> {
    override fun call(throwable: Throwable): Long? {
        return null
    }
}
