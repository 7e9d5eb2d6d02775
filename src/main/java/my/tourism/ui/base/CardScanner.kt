/*
 * Starts a card scan through an implicit intent action and hands the returned card fields to a
 * callback. Both the scanner and this code must use the same EXTRA_ keys.
 */
package my.tourism.ui.base

import android.content.Intent

/**
 * Starts the card scanner for a result and reads back the card it recognised: number, expiry
 * month and year, and holder name. A scan that returns no data gives nulls.
 */
object CardScanner {
    const val ACTION_SCAN_CARD = "my.tourism.action.SCAN_CARD"
    const val EXTRA_NUMBER = "EXTRA_CARD_NUMBER"
    const val EXTRA_MONTH = "EXTRA_CARD_MONTH"
    const val EXTRA_YEAR = "EXTRA_CARD_YEAR"
    const val EXTRA_NAME = "EXTRA_CARD_NAME"

    fun launchScanner(fragment: BaseFragment, requestCode: Int) {
        // The result comes back to the fragment's onActivityResult under requestCode, and the
        // fragment must pass it on to handleScanResult.
        fragment.startActivityForResult(Intent(ACTION_SCAN_CARD), requestCode)
    }

    fun handleScanResult(data: Intent?, onResult: (String?, Int?, Int?, String?) -> Unit) {
        if (data == null) {
            onResult(null, null, null, null)
            return
        }
        // Month and year are null when absent rather than 0, so a missing value stays distinct
        // from a stored 0.
        onResult(
            data.getStringExtra(EXTRA_NUMBER),
            if (data.hasExtra(EXTRA_MONTH)) data.getIntExtra(EXTRA_MONTH, 0) else null,
            if (data.hasExtra(EXTRA_YEAR)) data.getIntExtra(EXTRA_YEAR, 0) else null,
            data.getStringExtra(EXTRA_NAME)
        )
    }
}
