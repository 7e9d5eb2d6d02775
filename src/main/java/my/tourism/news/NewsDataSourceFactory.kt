/*
 * A list presenter for news whose repository is a new NewsDataSource on each createRepository
 * call.
 */
package my.tourism.news

import my.tourism.data.Content
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter

class NewsDataSourceFactory : ListPresenter<Content>() {
    override fun createRepository(): ItemsSupplier<Content> {
        return NewsDataSource()
    }
}
