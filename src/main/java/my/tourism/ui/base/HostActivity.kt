package my.tourism.ui.base

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.activity_container.*
import my.tourism.config.Action
import my.tourism.util.AppUtils

/**
 * Host Activity which displays passed fragment and provides possibility to close it.
 */
class HostActivity : BaseActivity() {

    companion object {
        private const val EXTRA_FRAGMENT_CLASS = "EXTRA_FRAGMENT_CLASS"

        private const val EXTRA_TITLE = "EXTRA_TITLE"
        private const val EXTRA_ARGS = "EXTRA_ARGS"
        private const val EXTRA_CAN_ROTATE = "EXTRA_CAN_ROTATE"
        private const val EXTRA_ACTION = "EXTRA_ACTION"

        /**
         * Returns intent to launch HostActivity with specified parameters.
         *
         * @param context       context of user.
         * @param title         title of fragment, which would be displayed in toolbar.
         * @param args          arguments of fragment.
         * @param fragmentClass fragment class to be instantiated and displayed.
         */
        fun <FragmentClass : BaseFragment> createIntent(context: Context,
                                                        title: String?,
                                                        args: Bundle?,
                                                        fragmentClass: Class<FragmentClass>): Intent {
            // Intents created here never allow rotation.
            return createIntentWithRotation(
                    context,
                    title,
                    args,
                    false,
                    fragmentClass
            )
        }

        /**
         * Returns intent to launch HostActivity with specified parameters.
         *
         * @param context       context of user.
         * @param item          action which should be passed to activity
         * @param args          arguments of fragment.
         * @param fragmentClass fragment class to be instantiated and displayed.
         */
        fun <FragmentClass : BaseFragment> createIntentFromItem(context: Context,
                                                                item: Action,
                                                                args: Bundle?,
                                                                fragmentClass: Class<FragmentClass>): Intent {
            val intent = Intent(context, HostActivity::class.java)
            intent.putExtra(EXTRA_ARGS, args)
            // The action is sent as JSON and parsed back in onCreate. No title extra is set, so
            // the title comes from the action.
            intent.putExtra(EXTRA_ACTION, item.toJson())
            intent.putExtra(EXTRA_CAN_ROTATE, item.canRotate)
            // A Class object is Serializable, so it can be passed as an extra and restored in
            // createFragment.
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass)
            return intent
        }

        /**
         * Returns intent to launch HostActivity with specified parameters. Caller will be
         * able to fix screen orientation.
         *
         * @param context       context of user.
         * @param title         title of fragment, which would be displayed in toolbar.
         * @param args          arguments of fragment.
         * @param canRotate     true if caller can rotate the screen.
         * @param fragmentClass fragment class to be instantiated and displayed.
         */
        fun <FragmentClass : BaseFragment> createIntentWithRotation(context: Context,
                                                                    title: String?,
                                                                    args: Bundle?,
                                                                    canRotate: Boolean,
                                                                    fragmentClass: Class<FragmentClass>): Intent {
            val intent = Intent(context, HostActivity::class.java)
            intent.putExtra(EXTRA_ARGS, args)
            intent.putExtra(EXTRA_TITLE, title)
            intent.putExtra(EXTRA_CAN_ROTATE, canRotate)
            intent.putExtra(EXTRA_FRAGMENT_CLASS, fragmentClass)
            return intent
        }
    }


    /**
     * Null until setupFragment runs. Back, result, refresh and activity-result calls are forwarded
     * to it.
     */
    private var fragment: BaseFragment? = null
    private var item: Action? = null

    private fun dispatchBackPressed(): Boolean {
        val current = fragment ?: return false

        if (current is BackHandler) {
            return current.onBackPressed()
        }
        return false
    }

    private fun dispatchNavigateUp(): Boolean {
        val current = fragment ?: return false

        if (current is BackHandler) {
            return current.canGoBack()
        }
        return false
    }

    private fun setupToolbar() {
        // The action's promo header or text takes precedence over the title extra. An empty title
        // hides the toolbar and registers no navigation listener.
        val title = item?.promoHeaderOrText ?: intent.getStringExtra(EXTRA_TITLE)
        if (title.isNullOrEmpty()) {
            toolbar.visibility = View.GONE
        } else {
            toolbar.visibility = View.VISIBLE
            toolbar.title = title

            setSupportActionBar(toolbar)
            setTitle(title)
            toolbar.setNavigationOnClickListener { goBack() }

            // The tap-to-copy listener is added only when the action has a promo code. The toast
            // appears only if promoCopied is set.
            item?.let {
                if (it.promoCode != null) {
                    toolbar.setOnClickListener { v ->
                        val clipboardManager = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        val clip = ClipData.newPlainText("promo", item?.promoCode)
                        clipboardManager.setPrimaryClip(clip)

                        item?.promoCopied?.let { AppUtils.showToast(this, it) }
                    }
                }
            }
        }
    }

    private fun setupFragment(savedInstanceState: Bundle?) {
        // After recreation, the fragment manager has already restored the fragment. Reusing it
        // avoids adding a duplicate to the container.
        fragment = fragmentManager.findFragmentById(R.id.container) as BaseFragment?

        if (fragment == null) {
            fragment = createFragment(savedInstanceState)

            // Add the host fragment to the UI.
            fragmentManager
                    .beginTransaction()
                    .add(
                            R.id.container,
                            fragment
                    )
                    .commit()
        }
    }

    private fun createFragment(savedInstanceState: Bundle?): BaseFragment {
        // After recreation, the class comes from the state written in onSaveInstanceState. On
        // first launch it comes from the intent. Arguments always come from the intent.
        val tmpFragmentClass: Class<*> = if (savedInstanceState == null) {
            intent.extras?.getSerializable(EXTRA_FRAGMENT_CLASS) as Class<*>
        } else {
            savedInstanceState.getSerializable(EXTRA_FRAGMENT_CLASS) as Class<*>
        }

        // newInstance requires the fragment class to have a public no-argument constructor.
        val tmpFragment = tmpFragmentClass.newInstance() as BaseFragment
        tmpFragment.arguments = intent.extras?.getBundle(EXTRA_ARGS)
        return tmpFragment
    }

    fun goBack() {
        // Navigate-up asks canGoBack, while hardware back asks onBackPressed. A BackHandler that
        // returns true consumes the event.
        if (!dispatchNavigateUp()) {
            try {
                super.onBackPressed()
            } catch (ignored: Exception) {
            }
        }
    }

    override fun finish() {
        val resultCode = fragment?.resultCode1

        val resultIntent = fragment?.let { it.resultIntent1 }

        // If fragment provides some result.
        resultCode?.let {
            resultIntent?.let {
                setResult(resultCode, resultIntent)
            } ?: setResult(resultCode)
        }

        super.finish()
    }

    override fun onPinRequired() {
        super.onPinRequired()
        // After the base handling, the fragment is asked to refresh.
        fragment?.onRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwarded so the fragment receives the results of requests it started.
        fragment?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        if (!dispatchBackPressed()) {
            try {
                super.onBackPressed()
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        try {
            // A missing or malformed action leaves item null. The toolbar then uses the title
            // extra instead.
            item = if (savedInstanceState == null) {
                Action.fromJson(intent.getStringExtra(EXTRA_ACTION))
            } else {
                Action.fromJson(savedInstanceState.getString(EXTRA_ACTION))
            }
        } catch (ignored: Exception) {
        }
        setPinLockEnabled(true)
        setContentView(cloud.money.server.mining.R.layout.activity_container)
        setupToolbar()
        setupFragment(savedInstanceState)
        // Full-sensor rotation applies only when the extra is true. Otherwise requestedOrientation
        // is left as it was.
        if (intent?.getBooleanExtra(EXTRA_CAN_ROTATE, false) == true) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Save parameters of displayed fragment.
        outState.putSerializable(EXTRA_FRAGMENT_CLASS, fragment?.javaClass)
        // The action is saved only when it has a promo header or text. Otherwise, on recreation
        // the action is not read back from saved state and the title comes from the intent's title
        // extra.
        if (item?.promoHeaderOrText != null) {
            outState.putString(EXTRA_ACTION, item?.toJson())
        }
        super.onSaveInstanceState(outState)
    }
}
