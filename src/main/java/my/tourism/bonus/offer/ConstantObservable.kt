/*
 * A Func1 that ignores its Long and always returns the observable it was built with, swapping a
 * count for a fixed list.
 */
package my.tourism.bonus.offer

import my.tourism.offer.model.Offer
import rx.Observable
import rx.functions.Func1

internal class ConstantObservable(
    private val observable: Observable<List<Offer>>
) : Func1<Long, Observable<List<Offer>>> {
    override fun call(count: Long): Observable<List<Offer>> {
        return observable
    }
}
