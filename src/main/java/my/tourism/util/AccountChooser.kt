package my.tourism.util

import android.accounts.AccountManager
import android.content.Intent
import com.google.android.gms.common.AccountPicker

/**
 * The picker's result comes back as an activity result intent; getAccountName yields null when
 * that intent is null or lacks the name.
 */
object AccountChooser {
    // Create the chooser UI intent for selecting a Google account.
    fun createChooseAccountIntent(): Intent = AccountPicker.newChooseAccountIntent(
        null,
        null,
        arrayOf("com.google"),  // only Google accounts are offered
        true,        // always show the picker
        null,
        null,
        null,
        null
    )

    // Extract the selected account name from the activity result intent.
    fun getAccountName(intent: Intent?): String? =
        intent?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
}
