/*
 * Base class for sources that deliver a list of items as an RxJava Observable.
 */
package my.tourism.ui.base.list

import rx.Observable

abstract class ItemsSupplier<ItemType> {
    abstract fun getItems(): Observable<List<ItemType>>
}
