/*
 * Error handler that replaces a failed Long stream with a single -1 and then completes.
 */
package my.tourism.bonus.offer

import rx.Observable
import rx.functions.Func1

internal object MinusOneOnError : Func1<Throwable, Observable<Long>> {
    override fun call(throwable: Throwable): Observable<Long> {
        return Observable.just(-1L)
    }
}
