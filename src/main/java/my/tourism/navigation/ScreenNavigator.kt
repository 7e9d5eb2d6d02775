/*
 * Decides where an Action goes and opens it. showScreen is the entry point. It checks for an
 * accept step, then asks getFragmentClass for a screen. Actions with no screen go to
 * handleExternally; drawer items are selected in MainMenuActivity; everything else starts
 * HostActivity with the class and getFragmentArgs's bundle. The deep-link methods start activities
 * from the application context. Every start goes through startSafely, which turns a missing
 * handler into false instead of a crash.
 */
package my.tourism.navigation

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import my.tourism.actionlist.ActionListFragment
import my.tourism.app.TourismApplication
import my.tourism.bonus.offer.BonusListFragment
import my.tourism.config.Action
import my.tourism.config.ActionUtils
import my.tourism.currency.list.CurrencyListFragment
import my.tourism.feedback.FeedbackFragment
import my.tourism.inda.history.HistoryFragment
import my.tourism.main.MainFragment
import my.tourism.miner.upgradeshop.MinerUpgradeShopFragment
import my.tourism.minergame.payout.PayoutFragment
import my.tourism.minershop.MinerShopFragment
import my.tourism.mining.control.MiningFragment
import my.tourism.news.NewsListFragment
import my.tourism.promotion.PromotionListFragment
import my.tourism.referral.code.ReferralFragment
import my.tourism.task.main.TaskMainFragment
import my.tourism.tasks.WebViewFragment
import my.tourism.ui.accept.ActionAcceptFragment
import my.tourism.ui.base.BaseActivity
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.ui.contacts.ContactsFragment
import my.tourism.ui.main_menu_screen.MainMenuActivity
import my.tourism.ui.settings.pin_code.PinCodeSettingsFragment
import my.tourism.ui.start.StartPhotoFragment
import my.tourism.util.AppUtils2
import my.tourism.util.extractIdParam
import my.tourism.bottommenu.BottomMenuFragment as BottomNavigationFragment
import my.tourism.ui.bottom_menu.BottomMenuFragment as SelfBottomMenuFragment

/**
 * Maps an Action (type and path, see config/ActionUtils.kt) to the screen that shows it: a fragment
 * in the main menu's container, a fragment hosted by HostActivity, or an outside app.
 */
class ScreenNavigator {

    init {
        TourismApplication.getAppComponent().injectScreenNavigator(this)
    }

    /**
     * Returns null for any type or path it does not know, and for outside urls; showScreen treats
     * null as a case for handleExternally. Example: type miner with minerPathPayout gives
     * PayoutFragment, while type miner with an unknown path gives null.
     */
    fun getFragmentClass(action: Action): Class<out BaseFragment>? {
        val path = action.path
        return when (action.type) {
            // Navigate, inda and miner actions choose their screen by path. The other types map to
            // one fragment whatever the path.
            ActionUtils.actionTypeNavigate -> when (path) {
                ActionUtils.actionNavigateMain -> MainFragment::class.java
                ActionUtils.actionNavigateNews -> NewsListFragment::class.java
                ActionUtils.actionNavigateActions -> PromotionListFragment::class.java
                ActionUtils.actionNavigateFeedback -> FeedbackFragment::class.java
                ActionUtils.actionNavigateContacts -> ContactsFragment::class.java
                ActionUtils.actionNavigatePin -> PinCodeSettingsFragment::class.java
                else -> null
            }
            ActionUtils.actionTypeList -> ActionListFragment::class.java
            ActionUtils.actionTypeTask -> TaskMainFragment::class.java
            // Inner urls show in the app's web view. Outside urls return null, so handleExternally
            // opens them.
            ActionUtils.actionTypeUrl -> if (action.isInnerUrl) WebViewFragment::class.java else null
            ActionUtils.actionTypeFindFace -> StartPhotoFragment::class.java
            // Two different BottomMenuFragment classes are imported under aliases; the alias
            // decides which action type gets which one.
            ActionUtils.actionTypeBottomMenu -> BottomNavigationFragment::class.java
            ActionUtils.actionTypeBottomMenuSelf -> SelfBottomMenuFragment::class.java
            ActionUtils.actionTypeInda -> when (path) {
                ActionUtils.indaPathBuy -> CurrencyListFragment::class.java
                ActionUtils.indaPathHistory -> HistoryFragment::class.java
                else -> null
            }
            ActionUtils.actionTypeMiner -> when (path) {
                ActionUtils.minerPathMain -> MiningFragment::class.java
                ActionUtils.minerPathPayout -> PayoutFragment::class.java
                ActionUtils.minerPathBonus -> BonusListFragment::class.java
                ActionUtils.minerReferralPath -> ReferralFragment::class.java
                ActionUtils.minerUpgradeShopPath -> MinerUpgradeShopFragment::class.java
                ActionUtils.minerShopPath -> MinerShopFragment::class.java
                else -> null
            }
            else -> null
        }
    }

    /**
     * Arguments of the screen: each fragment's own factory where it has one, otherwise the action
     * as JSON under "EXTRA_ACTION".
     */
    fun getFragmentArgs(action: Action): Bundle? {
        // Calls getFragmentClass again and compares classes. A fragment added there without a case
        // here gets the generic JSON bundle.
        return when (getFragmentClass(action)) {
            MainFragment::class.java -> MainFragment.toBundle(action)
            ActionListFragment::class.java -> ActionListFragment.newBundle(action)
            CurrencyListFragment::class.java -> CurrencyListFragment.toBundle(action)
            StartPhotoFragment::class.java -> StartPhotoFragment.createArguments(action)
            BottomNavigationFragment::class.java -> BottomNavigationFragment.toBundle(action)
            SelfBottomMenuFragment::class.java -> SelfBottomMenuFragment.newArguments(action)
            // TaskMainFragment's arguments do not include the action.
            TaskMainFragment::class.java -> TaskMainFragment.newArguments()
            else -> Bundle().apply { putString(EXTRA_ACTION, action.toJson()) }
        }
    }

    /**
     * Opens the action's screen: an action with an accept title shows the accept screen first;
     * main-menu screens open in the drawer's container, other screens in HostActivity, and the
     * rest goes to handleExternally.
     */
    fun showScreen(activity: Activity?, action: Action, needRemoveTop: Boolean, animation: Int?, checkAccept: Boolean) {
        if (activity == null) {
            return
        }
        // An action click shows the interstitial of its adAction, if any.
        (activity as? BaseActivity)?.loadAd(action)
        // With checkAccept false, which openScreen always passes, the accept step is skipped even
        // when acceptTitle is set.
        if (checkAccept && action.acceptTitle != null) {
            activity.startActivity(ActionAcceptFragment.newIntent(activity, action))
            return
        }
        val fragmentClass = getFragmentClass(action)
        if (fragmentClass == null) {
            // handleExternally's result is ignored, so an action that nothing handles does
            // nothing.
            handleExternally(activity, action)
        } else if (activity is MainMenuActivity && isMenuItem(activity, action)) {
            activity.selectItem(action)
        } else {
            val intent = HostActivity.createIntentFromItem(activity, action, getFragmentArgs(action), fragmentClass)
            if (needRemoveTop) {
                // CLEAR_TOP closes the activities above the target if it is already in the task.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
            if (animation != null) {
                // The new screen animates in with the given resource while the old one fades out;
                // with null, the system default transition stays.
                activity.overridePendingTransition(animation, android.R.anim.fade_out)
            }
        }
    }

    fun openScreen(activity: Activity?, action: Action, needRemoveTop: Boolean, finishCurrent: Boolean = false) {
        // Never plays a custom animation and never shows the accept screen.
        showScreen(activity, action, needRemoveTop, null, false)
        if (finishCurrent) {
            // finish runs after the start was requested, so the current screen closes behind the
            // new one. A null activity opened nothing above either.
            activity?.finish()
        }
    }

    private fun isMenuItem(activity: MainMenuActivity, action: Action): Boolean {
        // False when there is no current config or no nav menu, because a null compared with true
        // is false.
        return activity.preferences.currentConfig?.navMenu?.contains(action) == true
    }

    /**
     * Handles the types that open no screen of the app: app, share, message and outside urls.
     * Returns false when the action is not one of them.
     */
    fun handleExternally(activity: Activity, action: Action): Boolean {
        val path = action.path
        when (action.type) {
            ActionUtils.actionTypeApp -> {
                // The value extractIdParam takes from the path is used as a package name. When it
                // is null, or that package has no launch intent, the path itself is opened with
                // ACTION_VIEW.
                val packageName = extractIdParam(path)
                val launch = packageName?.let { activity.packageManager.getLaunchIntentForPackage(it) }
                return startSafely(activity, launch ?: Intent(Intent.ACTION_VIEW, Uri.parse(path)))
            }
            ActionUtils.actionTypeShare -> {
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                // The shared text is the path, or the action's text when there is no path; the
                // chooser title is always the text.
                intent.putExtra(Intent.EXTRA_TEXT, path ?: action.text)
                return startSafely(activity, Intent.createChooser(intent, action.text))
            }
            ActionUtils.actionTypeMessage -> {
                if (activity is BaseActivity) {
                    // Only a BaseActivity shows the dialog, but the action counts as handled
                    // either way.
                    activity.showMessageDialog(action.header, action.text)
                }
                return true
            }
            ActionUtils.actionTypeUrl -> {
                if (action.isInnerUrl) {
                    // Inner urls belong to WebViewFragment, so they are reported as not handled
                    // here.
                    return false
                }
                // A null path is not handled, and a path that no app can view gives false from
                // startSafely.
                return path != null && startSafely(activity, Intent(Intent.ACTION_VIEW, Uri.parse(path)))
            }
        }
        // Any other type, including the ones getFragmentClass maps to a screen, is reported as not
        // handled.
        return false
    }

    /**
     * A deep link from a push opens in the app that handles it; false when none does.
     */
    fun tryOpenDeepLink(link: String): Boolean {
        // NEW_TASK is needed because the application context, not an activity, starts it.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return startSafely(TourismApplication.getAppContext(), intent)
    }

    /**
     * Opens the url in the first installed app of appsToOpen when useFirst is set, otherwise in
     * whichever app the system picks.
     */
    fun openDeepLink(url: String?, appsToOpen: List<String>?, useFirst: Boolean) {
        if (url == null) {
            return
        }
        val context = TourismApplication.getAppContext()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (useFirst) {
            // Takes the first package, in list order, that is installed. If none is installed, the
            // intent stays open to any app.
            appsToOpen?.firstOrNull { AppUtils2.isPackageInstalled(context, it) }?.let { intent.setPackage(it) }
        }
        // If the chosen package cannot take the link, the same intent is tried once more with no
        // package, so the system picks an app.
        if (!startSafely(context, intent) && intent.`package` != null) {
            startSafely(context, intent.setPackage(null))
        }
    }

    /**
     * Catches only ActivityNotFoundException; any other failure from startActivity still
     * propagates.
     */
    private fun startSafely(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }

    companion object {
        /**
         * Key under which getFragmentArgs stores the action as JSON for fragments without their
         * own factory.
         */
        private const val EXTRA_ACTION = "EXTRA_ACTION"
    }
}
