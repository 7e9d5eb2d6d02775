/*
 * Base for the app's screens, built on the platform Fragment: it builds the options menu, asks for
 * camera and storage permissions, starts scanner, picker, file chooser, face finder and detail
 * screens, and routes their results back to overridable hooks. A subclass feeds it by overriding
 * getMenuActions, shouldShowRefresh, handleItemClick and the on* hooks, and onActivityResult tells
 * the flows apart by their fixed request codes. Menu state is created in onCreateOptionsMenu and
 * later refreshed by updateMenuItems from hints and shareInfo. onResume and onPause pair up the
 * connectivity subscription and the session stats listener, and a refresh runs only when the back
 * delay since the last one has passed. Most helpers cast the host activity to BaseActivity.
 */
package my.tourism.ui.base

import android.app.Activity
import android.app.Fragment
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AlertDialog
import cloud.money.server.mining.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import kotlin.math.abs
import my.tourism.app.ServiceLocator
import my.tourism.app.prefs.AppPrefs
import my.tourism.config.Action
import my.tourism.config.LoginCredentials
import my.tourism.config.PasswordHints
import my.tourism.data.helper.HelperState
import my.tourism.data.helper.UserHelper
import my.tourism.navigation.ScreenNavigator
import my.tourism.face.detect.model.AppConfig
import my.tourism.ui.bottom_menu.BottomMenuFragment
import my.tourism.password.ui.PasswordFragment
import my.tourism.receivers.ConnectivityReceiver
import my.tourism.ui.find_face.face_finder.FaceFinderFragment
import my.tourism.ui.find_face.face_finder.k.FaceResultStore
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils
import my.tourism.util.AppUtils2
import my.tourism.util.FileChooser
import my.tourism.util.PermissionManager
import my.tourism.util.ToastHelper
import rx.functions.Action1
import rx.subscriptions.CompositeSubscription
import unnamed.EventReporter

/**
 * Registered as a UserHelper.Listener on appContainer.sessionStats between onResume and onPause,
 * so onEvent is only delivered while the fragment is resumed.
 */
open class BaseFragment : Fragment(), UserHelper.Listener {
    protected var shareInfo: LoginCredentials? = null
    protected var hints: PasswordHints? = null
    /**
     * Stored by setResult2 and read back through resultCode1 and resultIntent1; nothing in this
     * class acts on them.
     */
    private var resultCode: Int? = null
    private var resultIntent: Intent? = null
    private var refreshItem: MenuItem? = null
    private var cardScanItem: MenuItem? = null
    private var editItem: MenuItem? = null
    private var passItem: MenuItem? = null
    private var emailItem: MenuItem? = null
    /**
     * Time of the last refresh started by maybeRefresh, in wall-clock milliseconds; onCreate seeds
     * it one delay in the past.
     */
    private var lastRefreshTime: Long = 0
    /**
     * Set just before a permission request, and cleared in onRequestPermissionsResult, so onPause
     * can tell that the system permission dialog caused the pause.
     */
    private var awaitingPermission: Boolean = false
    /**
     * Holds only the connectivity subscription added in onResume; onPause clears it, so each
     * resume adds exactly one live subscription.
     */
    private val subscriptions = CompositeSubscription()

    /** Actions shown in the options menu; a menu item's id is the action's index in this list. */
    private var menuActions = emptyList<Action>()

    /**
     * Posting to the view defers the change until the view's queue runs; with no view, the call
     * does nothing. The item exists only after onCreateOptionsMenu.
     */
    open fun setCardScanVisible(show: Boolean) {
        view?.post {
            cardScanItem?.isVisible = show
        }
    }

    /** Ids of the fixed menu items. */
    private val refreshMenuId = -1022
    /**
     * The fixed ids are negative so they can never equal an index in menuActions, which
     * onOptionsItemSelected looks up by itemId.
     */
    private val editMenuId = -1023
    private val passMenuId = -1024
    private val emailMenuId = -1025
    private val cardScanMenuId = -1026

    /**
     * Minimum gap in milliseconds between two refreshes, read from an integer resource on every
     * access.
     */
    val screenBackDelay: Int
        get() = AppInfo.getInteger(R.integer.screen_back_delay)

    /**
     * The runtime class name, so each subclass logs its own name in the lifecycle events.
     */
    val screenName: String
        get() = javaClass.simpleName

    /** Checks if the minimal delay between loading screens have passed. */
    val isBackDelayPassed: Boolean
        get() = abs(System.currentTimeMillis() - lastRefreshTime) >= screenBackDelay

    /**
     * Requires the host to be a BaseActivity; when detached or hosted elsewhere, the cast throws.
     */
    val appContainer: AppPrefs
        get() = (activity as BaseActivity).preferences

    val preferences: ServiceLocator
        get() = (activity as BaseActivity).presenterProvider

    /**
     * UserHelper.Listener callback, ignored here; subclasses override it to react to session state
     * changes.
     */
    override fun onEvent(state: HelperState) = Unit

    open fun onCardScanned(number: String?, month: Int?, year: Int?, name: String?) = Unit

    open fun onCodeScanned(code: String?) = Unit

    open fun onFaceFound(path: String?) = Unit

    open fun onFileChoosed(uri: Uri?) = Unit

    open fun onExtraAction() = Unit

    open fun onRefresh() = Unit

    /**
     * Called by maybeRefresh with true from onResume and false from onViewCreated; onRefresh()
     * without an argument is the menu refresh button's hook.
     */
    open fun onRefresh(force: Boolean) = Unit

    open fun onShareContact(contact: String?) = Unit

    open fun onConnectivityChanged(connected: Boolean) {
    }


    override fun onPause() {
        EventReporter.logEvent(screenName + ": onPause()")

        // The permission dialog pauses the fragment, so the loading state is set while the answer
        // is pending.
        if (awaitingPermission) setActivityLoading(true)

        // Undoes the addListener in onResume.
        appContainer.sessionStats.removeListener(this)
        super.onPause()
        // Clear, rather than unsubscribe, keeps the CompositeSubscription usable for the next
        // onResume.
        subscriptions.clear()
        appContainer.refreshCampaign()
    }

    val resultCode1: Int?
        get() = resultCode
    val resultIntent1: Intent?
        get() = resultIntent

    /**
     * Nothing happens for a null view; the cast of getSystemService's result expects an attached
     * activity.
     */
    protected fun hideKeyboard(editText: View?) {
        if (editText != null) {
            (activity
                ?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                .hideSoftInputFromWindow(
                    editText.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
        }
    }

    protected fun hideKeyboards(vararg views: View) {
        views.forEach { editText ->
            hideKeyboard(editText)
        }
    }

    /**
     * Only a positive button is added; function runs when it is tapped, and back or an outside
     * touch dismisses without calling it.
     */
    fun showConfirmDialog(
        title: String?,
        message: String?,
        positionMessage: String?,
        function: () -> Unit,
    ) {
        val alertDialogBuilder = AlertDialog.Builder(getActivity())
        alertDialogBuilder.setTitle(title)
        alertDialogBuilder.setMessage(message)
        alertDialogBuilder.setPositiveButton(
            positionMessage,
            DialogInterface.OnClickListener { _, _ -> function() })
        alertDialogBuilder
            .setCancelable(true)
        val dialog: AlertDialog = alertDialogBuilder.create()
        AppUtils.styleDialogButtons(dialog)
        dialog.show()
    }

    /**
     * Before the menu exists, updateMenuItems does nothing and onCreateOptionsMenu applies these
     * values later.
     */
    fun setPasswordInfo(hints: PasswordHints?, shareInfo: LoginCredentials?) {
        this.hints = hints
        this.shareInfo = shareInfo
        updateMenuItems()
    }

    fun setResultCode(resultCode: Int?) {
        // Stores the code and clears any earlier result intent.
        setResult2(resultCode, null)
    }


    fun setResult2(resultCode: Int?, resultIntent: Intent?) {
        this.resultCode = resultCode
        this.resultIntent = resultIntent
    }

    /**
     * Returning true stops onOptionsItemSelected from opening the action's screen through the
     * navigator.
     */
    protected open fun handleItemClick(item: Action): Boolean {
        return false
    }

    fun setActivityLoading(loading: Boolean) {
        (activity as BaseActivity).setPinUnlocked(loading)
    }

    /**
     * Plays the R.anim.shake_hor animation after startOffset milliseconds.
     */
    fun shakeView(view: View?, startOffset: Long = 0) {
        animateView(view, R.anim.shake_hor, startOffset)
    }

    fun showFaceFinder(
        groupKey: String? = null,
        count: Int = 1,
        lastResults: AppConfig? = null,
        doAction: () -> Unit = {}
    ) {
        // doAction runs only after the camera grant and before the face finder starts; on denial
        // nothing is launched.
        cameraPermission({ success ->
            if (success) {
                doAction()

                val args = FaceFinderFragment.newIntent(
                    getActivity(),
                    groupKey,
                    count,
                    lastResults
                )
                // Ad ids from the previous results go into the intent via BaseActivity.putAdIds.
                addExtras(args, lastResults?.adIdsPhoto)
                startActivityForResult(
                    args,
                    faceRequestCode
                )
            }
        })
    }

    /**
     * Result arrives in onActivityResult and goes through FaceResultStore to onFaceFound.
     */
    private val faceRequestCode = 306


    fun consumeActivityMessage(adId: String?): Boolean {
        return (activity as BaseActivity).hasAd(adId)
    }

    fun showStringResource(rid: Int) {
        showMessage(AppInfo.getString(rid))
    }

    fun showMessage(message: String?, canRepeat: Boolean = true) {
        try {
            // Any exception from showing the toast is dropped, so callers never fail because of
            // the message.
            ToastHelper.showMessage(getActivity(), message, 0, canRepeat)
        } catch (e: Exception) {
            // Does not matter.
        }
    }

    fun addExtras(intent: Intent, adIds: Set<String>?): Intent {
        BaseActivity.putAdIds(intent, adIds)
        return intent
    }

    /**
     * With INFINITE repeats and REVERSE mode the view pulses back and forth until its animation is
     * cleared; with the defaults it fades from 1 to 0 over 1000 ms, then back over another 1000
     * ms.
     */
    fun alphaAnimateView(
        view: View?,
        fromAlpha: Float = 1f,
        toAlpha: Float = 0f,
        duration: Long = 1000
    ) {
        val showAnimation = AlphaAnimation(fromAlpha, toAlpha)
        showAnimation.duration = duration
        showAnimation.startOffset = 0
        showAnimation.repeatCount = Animation.INFINITE;
        showAnimation.repeatMode = Animation.REVERSE;
        view?.startAnimation(showAnimation)
    }

    /**
     * Without hints no screen opens; the returned data is read in onActivityResult under
     * requestDetailCode.
     */
    private fun openDetailScreen() {
        val infoHints = hints
        if (infoHints != null) {
            startActivityForResult(
                PasswordFragment.createIntent(getActivity(), infoHints),
                requestDetailCode
            )
        }
    }
private val requestDetailCode = 300
    private val requestFileCode = 301
fun showRefreshItem(){
    refreshItem?.isVisible =true
}

    fun checkAccess(callback: (Boolean) -> Unit): Boolean {
        return (activity as BaseActivity).checkAdStatus(callback)
    }

    /**
     * Works only once onCreateOptionsMenu has created all three items. Edit shows when hints exist
     * and this is not a PasswordFragment; pass and email each show when hints exist and the
     * matching credential field is non-empty. For example, with hints set and shareInfo.user ""
     * only edit and pass appear.
     */
    private fun updateMenuItems() {
        val mEdit = editItem
        val mPass = passItem
        val mEmail = emailItem
        if (mEdit != null && mPass != null && mEmail != null) {
            val info = shareInfo
            val infoHints = hints
            val hasHints = infoHints != null
            val isDetail = this is PasswordFragment
            val never = MenuItem.SHOW_AS_ACTION_NEVER
            val always = MenuItem.SHOW_AS_ACTION_ALWAYS
            // When this preference is set, pass and email sit on the action bar instead of the
            // overflow.
            val canUsePermanent = appContainer.passesPasteAsAction
            val showAsAction = if (canUsePermanent) always else never
            // With no hints the titles become empty strings, and all three items are hidden below.
            mEdit.title = infoHints?.menuManager ?: ""
            mPass.title = infoHints?.menuPass ?: ""
            mEmail.title = infoHints?.menuUser ?: ""
            mPass.setShowAsAction(showAsAction)
            mEmail.setShowAsAction(showAsAction)
            mEdit.isVisible = hasHints && !isDetail
            mPass.isVisible = hasHints && !TextUtils.isEmpty(info?.pass)
            mEmail.isVisible = hasHints && !TextUtils.isEmpty(info?.user)
            AppUtils2.tintMenuIcon(mEdit)
            AppUtils2.tintMenuIcon(mPass)
            AppUtils2.tintMenuIcon(mEmail)
        }
    }


    /** Subscribes to the server time with handlers that ignore the values and errors. */
    private fun subscribeRefreshEvents() {
        val container = appContainer
        container.serverTime.subscribe(NoOpLongConsumer, NoOpErrorConsumer)
    }

    /** Refreshes only when the minimal delay since the last refresh has passed. */
    private fun maybeRefresh(always: Boolean) {
        if (isBackDelayPassed) {
            lastRefreshTime = System.currentTimeMillis()
            onRefresh(always)
        }
    }



    /**
     * Items without an icon go to the overflow; items with one go on the bar at once and receive
     * the icon when Glide finishes loading.
     */
    private fun loadMenuIcon(action: Action, item: MenuItem?) {
        item?.isVisible = action.showInMenu

        val uri = action.icon
        if (uri == null) {
            item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
            return
        }

        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        Glide.with(this)
            .asBitmap()
            .load(AppUtils2.parseFixedUri(uri))
            .into(object : SimpleTarget<Bitmap>(100, 100) {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    // Set after the asynchronous load, so the item first shows with no icon.
                    item?.icon = BitmapDrawable(resources, resource)
                    AppUtils2.tintMenuIcon(item)
                }
            })
    }

    /**
     * The scanner is started only on a camera grant; its data comes back under requestCardScanCode
     * to onCardScanned.
     */
    fun requestCameraAndScan() {
        cameraPermission({ cameraPermission: Boolean ->
            if (cameraPermission) {
                setActivityLoading(true)
                CardScanner.launchScanner(
                    this,
                    requestCardScanCode
                )
            }
        })
    }

    private val requestCardScanCode = 304

    fun scanCode(camera: Boolean = true, storage: Boolean = true) {
        // Unlike requestCameraAndScan, the picker is launched even when both permissions are
        // denied; the flags limit it instead. Camera granted and storage denied gives allowImages
        // false and allowQrCamera true.
        cameraAndStoragePermission({ cameraPermission: Boolean, storagePermission: Boolean ->
            setActivityLoading(true)

            ImagePicker.launchPicker(
                this,
                requestScanCode,
                allowImages = storagePermission,
                allowQrCamera = cameraPermission
            )
        }, camera = camera, storage = storage)
    }

    private val requestScanCode = 305

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        // Read once per menu build; onOptionsItemSelected resolves clicks against this same list.
        menuActions = getMenuActions()
        for (i in menuActions.indices) {
            val item = menuActions[i]
            // The item id is the action's index in menuActions, as the field's comment requires.
            val menuItem = menu?.add(Menu.NONE, menuActions.indexOf(item), Menu.NONE, item.text)
            loadMenuIcon(item, menuItem)
        }

        // All fixed items start with the refresh title; updateMenuItems replaces the titles of
        // edit, pass and email.
        editItem = menu?.add(Menu.NONE, editMenuId, Menu.NONE, R.string.menu_refresh_button)
        emailItem = menu?.add(Menu.NONE, emailMenuId, Menu.NONE, R.string.menu_refresh_button)
            ?.setIcon(R.drawable.ic_action_email)
        passItem = menu?.add(Menu.NONE, passMenuId, Menu.NONE, R.string.menu_refresh_button)
            ?.setIcon(R.drawable.ic_action_pass)
        refreshItem = menu?.add(Menu.NONE, refreshMenuId, Menu.NONE, R.string.menu_refresh_button)
            ?.setIcon(R.drawable.ic_refresh)
        cardScanItem = menu?.add(Menu.NONE, cardScanMenuId, Menu.NONE, R.string.menu_refresh_button)
            ?.setIcon(R.drawable.ic_card_scan)
        // Card scan, edit, pass and email start hidden; setCardScanVisible and updateMenuItems
        // show them later.
        refreshItem?.isVisible = shouldShowRefresh()
        cardScanItem?.isVisible = false
        editItem?.isVisible = false
        passItem?.isVisible = false
        emailItem?.isVisible = false

        cardScanItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        refreshItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        editItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        passItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        emailItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER)
        AppUtils2.tintMenuIcon(refreshItem)
        AppUtils2.tintMenuIcon(editItem)
        AppUtils2.tintMenuIcon(passItem)
        AppUtils2.tintMenuIcon(emailItem)
        AppUtils2.tintMenuIcon(cardScanItem)
        // Applies hints and shareInfo that were set before the menu existed.
        updateMenuItems()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        EventReporter.logEventWithPairs(
            screenName + ": onCreateView()",
            Pair("savedInstanceState", savedInstanceState.toString())
        )
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Fixed ids are checked first; any other id is treated as an index into menuActions.
        if (item?.itemId == refreshMenuId) {
            onRefresh()
            return true
        } else if (item?.itemId == editMenuId) {
            openDetailScreen()
            return true
        } else if (item?.itemId == passMenuId) {
            onShareContact(shareInfo?.pass)
            return true
        } else if (item?.itemId == emailMenuId) {
            onShareContact(shareInfo?.user)
            return true
        } else if (item?.itemId == cardScanMenuId) {
            requestCameraAndScan()
            return true
        }

        return try {
            // A null item or an id outside menuActions throws, and the catch passes the item to
            // the superclass. For example, with two actions, id 1 selects the second one and id 5
            // falls through to super.
            val clickedItem = menuActions[item?.itemId ?: throw NullPointerException()]

            if (!handleItemClick(clickedItem)) {
                // Do anything only if not handled.
                getDataManager().openScreen(getActivity(), clickedItem, false)
            }
            true
        } catch (e: Exception) {
            super.onOptionsItemSelected(item)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Without a view nothing else runs and awaitingPermission stays set.
        val view = view ?: return

        awaitingPermission = false
        // Each request code forwards its result to PermissionManager together with this fragment's
        // view.
        if (requestCode == cameraPermissionCode) {
            PermissionManager.instance
                .onCameraPermissionResult(
                    view
                ) { this.setActivityLoading(true) }
        }
        if (requestCode == storagePermissionCode) {
            PermissionManager.instance
                .onStoragePermissionResult(
                    view
                ) { this.setActivityLoading(true) }
        }
    }

    override fun onResume() {
        EventReporter.logEvent(screenName + ": onResume()")
        // Pending state is cleared and the current network state delivered before the superclass
        // resumes.
        appContainer.clearPendingState()
        onConnectivityChanged(AppUtils2.isNetworkConnected(activity))
        super.onResume()
        // Usually skipped right after onViewCreated, because that refresh reset the delay.
        maybeRefresh(true)
        subscribeRefreshEvents()
        subscriptions.add(
            ConnectivityReceiver.connectivitySubject
                .subscribe(object : Action1<Boolean?> {
                    // Each emission subscribes to serverTime again; a null value counts as
                    // disconnected.
                    override fun call(aBoolean: Boolean?) {
                        subscribeRefreshEvents()
                        onConnectivityChanged(aBoolean == true)
                    }
                })
        )

        appContainer.sessionStats.addListener(this)
    }

    /**
     * Logged both before and after super, so the events show what the superclass added to the
     * bundle.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        EventReporter.logEventWithPairs(
            screenName + ": beforeOnSaveInstanceState()",
            Pair("savedInstanceState", outState.toString())
        )

        super.onSaveInstanceState(outState)
        EventReporter.logEventWithPairs(
            screenName + ": onSaveInstanceState()",
            Pair("savedInstanceState", outState.toString())
        )
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        EventReporter.logEventWithPairs(
            screenName + ": onViewCreated()",
            Pair("savedInstanceState", savedInstanceState.toString())
        )

        super.onViewCreated(view, savedInstanceState)
        // The first refresh after onCreate always passes the delay check because of the seeded
        // lastRefreshTime.
        maybeRefresh(false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun animateView(view: View?, anim: Int, offset: Long = 0) {
        val animation = AnimationUtils.loadAnimation(getActivity(), anim)
        animation.startOffset = offset
        view?.startAnimation(animation)
    }

    /**
     * When PermissionManager reports false on API 23 and above, a system request is made and its
     * answer comes in onRequestPermissionsResult; below API 23 the callback gets false right away.
     */
    fun storagePermission(callback: (Boolean) -> Unit, suggestion: String? = null) {
        val result: Boolean =
            PermissionManager.instance.ensureStoragePermission(activity, callback, suggestion)
        if (!result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                awaitingPermission = true
                requestPermissions(
                    PermissionManager.instance.storagePermissions,
                    storagePermissionCode
                )
            } else {
                callback(false)
            }
        }
    }

    private val storagePermissionCode = 302

    /** Lets the parent bottom menu fragment handle the value; false when there is none. */
    fun handleByParent(link: String?): Boolean {
        if (link != null) {
            val parent = parentFragment
            if (parent is BottomMenuFragment) {
                return parent.handleAction(link)
            }
        }
        return false
    }

    /**
     * The requests run one after another, camera first and storage inside camera's callback, and
     * callback gets (camera, storage). With storage false, callback gets (cameraResult, false);
     * with both flags false it gets (false, false) without any request.
     */
    fun cameraAndStoragePermission(
        callback: (Boolean, Boolean) -> Unit,
        cameraSuggestion: String? = null,
        pictureSuggestion: String? = null,
        camera: Boolean = true,
        storage: Boolean = true,
    ) {
        if (!camera && !storage) {
            callback(false, false)
        } else if (!camera) {
            storagePermission({ callback(false, it) }, pictureSuggestion)
        } else {
            cameraPermission({
                if (!storage) {
                    callback(it, false)
                } else {
                    storagePermission({ p -> callback(it, p) }, pictureSuggestion)
                }
            }, cameraSuggestion)
        }
    }

    /**
     * When PermissionManager reports false on API 23 and above, awaitingPermission is set and the
     * system request made; the answer comes in onRequestPermissionsResult.
     */
    fun cameraPermission(callback: (Boolean) -> Unit, suggestion: String? = null) {
        val result: Boolean =
            PermissionManager.instance.ensureCameraPermission(activity, callback, suggestion)
        if (!result) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                awaitingPermission = true
                requestPermissions(
                    PermissionManager.instance.cameraPermissions,
                    cameraPermissionCode
                )
            }
        }
    }

    private val cameraPermissionCode = 303


    /**
     * Both permissions are always requested here, whatever camera is; the storage result decides
     * whether the chooser opens, and the camera result is passed on as cameraUsed.
     */
    fun requestPhotoPicker(camera: Boolean, function: ((Uri?) -> Unit)?) {
        cameraAndStoragePermission({ cameraUsed, hasPermission ->
            openFileChooser(
                camera,
                hasPermission,
                cameraUsed,
                function,
            )
        })
    }

    open fun getMenuActions(): List<Action> {
        return emptyList<Action>()
    }

    open fun shouldShowRefresh(): Boolean {
        return false
    }

    fun openFileChooser(
        camera: Boolean,
        hasPermission: Boolean,
        cameraUsed: Boolean,
        function: ((Uri?) -> Unit)?,
    ) {
        // Without storage permission the callback gets null and no chooser starts.
        if (!hasPermission) {
            function?.invoke(null)
        } else {
            setActivityLoading(true)
            // Its result returns under requestFileCode and is passed to onFileChoosed.
            FileChooser.launchFileChooser(
                camera, this,
                requestFileCode, cameraUsed, function
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Needed so the platform calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true)
        EventReporter.logEventWithPairs(
            screenName + ": onCreate()",
            Pair("savedInstanceState", savedInstanceState.toString())
        )
        // Seeding the stamp one delay in the past makes isBackDelayPassed true at once, so the
        // first refresh is never held back.
        lastRefreshTime = System.currentTimeMillis() - screenBackDelay
        super.onCreate(savedInstanceState)
    }

    /** The androidx Fragment accessors, which android.app.Fragment lacks. */
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view")

    fun requireActivity(): Activity = activity ?: throw IllegalStateException("Fragment $this not attached to an activity")

    fun getDataManager(): ScreenNavigator {
        return ((activity) as BaseActivity).navigationUtils
    }

    /**
     * Dispatches on the request codes 300 to 306 used by this class; only the file and picker
     * handlers also receive resultCode.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == requestDetailCode) {
            // shareInfo is replaced with what the detail screen returned, and the menu redrawn
            // from it.
            shareInfo = PasswordFragment.readPass(data)
            updateMenuItems()
        } else if (requestCode == requestFileCode) {
            FileChooser.handleFileResult(resultCode, data) { uri: Uri? -> onFileChoosed(uri) }
        } else if (requestCode == requestCardScanCode) {
            CardScanner.handleScanResult(data) { number, month, year, name ->
                onCardScanned(
                    number,
                    month,
                    year,
                    name
                )
            }
        } else if (requestCode == requestScanCode) {
            ImagePicker.handlePickerResult(
                activity,
                resultCode,
                data
            ) { code: String? -> onCodeScanned(code) }
        } else if (requestCode == faceRequestCode) {
            val result = FaceResultStore.getResultsExtra(data)

            onFaceFound(result)
        }
    }

    /**
     * Unlike most helpers here, this checks the host type and does nothing when it is not a
     * BaseActivity.
     */
    fun applyAdIds(adIds: Set<String>?) {
        val activity = activity
        if (activity is BaseActivity) {
            activity.initAds(adIds)
        }
    }

    companion object {
        /**
         * Passing an error handler, even an empty one, keeps RxJava 1 from raising
         * OnErrorNotImplementedException when serverTime fails.
         */
        private object NoOpLongConsumer : Action1<Long?> {
            override fun call(t: Long?) {}
        }

        private object NoOpErrorConsumer : Action1<Throwable?> {
            override fun call(ex: Throwable?) {}
        }
    }
}
