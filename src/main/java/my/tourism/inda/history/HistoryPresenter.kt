/*
 * Drives the history list. The action goes to HistoryModel and triggers loading, and tapping a
 * record that has its own action opens that action.
 */
package my.tourism.inda.history

import my.tourism.config.Action
import my.tourism.exchange.model.TransactionRecord
import my.tourism.ui.base.list.ItemsSupplier
import my.tourism.ui.base.list.ListPresenter

class HistoryPresenter : ListPresenter<TransactionRecord>() {
	
	override fun load() {}
	
	override fun createRepository(): ItemsSupplier<TransactionRecord> {
		return HistoryModel()
	}
	
	override fun addItem(item: TransactionRecord) {
		// Records without an action do nothing. The false flag is passed through to onActionClick
		// unchanged.
		item.action?.let { onActionClick(it, false) }
	}
	
	fun setAction(action: Action?) {
		(getRepository() as HistoryModel).action = action
		// The model must have the action before loading, since loading reads its paths.
		loadItems()
	}
}
