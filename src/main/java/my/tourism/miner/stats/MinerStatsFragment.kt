/*
 * Shows the statistics carried by a ProgressCode on a screen hosted by HostActivity, and lets the
 * user copy the code, copy a share link, paste a code or scan one. createIntent packs the code
 * string and a scanned flag into the arguments. onViewCreated parses them into minerInfo and
 * scanned, wires the buttons, then posts bindViews so the views are filled after layout. Pasting
 * and scanning both end in openDetails, which opens another instance of this screen with scanned
 * set to true. That instance hides the buttons and the QR code and instead shows markers comparing
 * the code with the local miner's codes from MinerStorage.
 */
package my.tourism.miner.stats

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import java.net.URLEncoder
import java.util.Date
import cloud.money.server.mining.R
import my.tourism.miner.MinerStorage
import my.tourism.config2.ProgressCode
import my.tourism.config2.RemoteConfig
import my.tourism.mining.control.MiningDependencies
import my.tourism.ui.base.BaseFragment
import my.tourism.ui.base.HostActivity
import my.tourism.util.AppInfo
import my.tourism.util.formatDate
import my.tourism.util.setMenuIconTint
import my.tourism.util.setVisibilitySafe
import unnamed.EventReporter

class MinerStatsFragment : BaseFragment() {

    companion object {

        private const val SHARE_DATA_EXTRA = "EXTRA_SHARE_DATA"
        private const val SCANNED_EXTRA = "EXTRA_SCANNED"
        private const val LINK_MENU_ID = 1

        /**
         * Only the code's string form travels in the Bundle, and the receiving screen parses it
         * again in onViewCreated. Because scanned defaults to false, callers that show the user's
         * own code get the buttons and the QR image.
         */
        fun createIntent(context: Context, title: String?,
                         data: ProgressCode, scanned: Boolean = false): Intent {
            return HostActivity.createIntent(context, title, Bundle().apply {
                putString(SHARE_DATA_EXTRA, data.str)
                putBoolean(SCANNED_EXTRA, scanned)
            }, MinerStatsFragment::class.java)
        }
    }

    /**
     * Stays null when the arguments are missing or ProgressCode.parse rejects the string;
     * bindViews then returns early and the views keep their layout defaults.
     */
    private var minerInfo: ProgressCode? = null
    private var scanned = false
    /**
     * strings and minerStorage below are getters that read from this object on every access rather
     * than caching their values.
     */
    private val dependencies = MiningDependencies()

    private val strings: RemoteConfig
        get() = dependencies.config

    private val minerStorage: MinerStorage
        get() = dependencies.wallet

    /**
     * Returns without any message when there is no code, unlike handlePaste, which reports a
     * failure.
     */
    private fun copyMiningCode() {
        if (minerInfo == null) {
            return
        }
        (activity.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager).setPrimaryClip(ClipData.newPlainText(
            "cloud.money.server.mining", minerInfo?.str))
        showMessage(strings.textStatsCopied)
    }

    private fun shareLink() {
        // Each of these three steps returns silently when its value is missing, so no message is
        // shown in those cases.
        val data = minerInfo?.str ?: return
        val linkEncodedData = URLEncoder.encode(data) ?: return
        val reportLink = strings.urlReportLink ?: return
        // The encoded code is appended directly to the configured URL, with no separator added, so
        // the configured value must already end where the data belongs.
        val link = reportLink + linkEncodedData
        (activity.getSystemService(Context.CLIPBOARD_SERVICE)
                as ClipboardManager).setPrimaryClip(ClipData.newPlainText(
            "cloud.money.server.mining", link))
        showMessage(strings.textStatsLinkCopied)
    }

    private val clipboardContent: ProgressCode?
        get() {
            val clipboardManager = activity.getSystemService(
                Context.CLIPBOARD_SERVICE) as ClipboardManager
            // Only the first clip item is read, and any exception from reading or parsing it is
            // turned into null, so handlePaste shows its paste error for every bad clipboard.
            return if (clipboardManager.hasPrimaryClip()) {
                try {
                    ProgressCode.parse(clipboardManager.primaryClip
                        ?.getItemAt(0)?.text?.toString())
                } catch (e: Exception) {
                    null
                }
            } else {
                null
            }
        }

    private fun handlePaste() {
        val info = clipboardContent
        if (info == null) {
            showMessage(strings.textStatsPasteError)
            return
        }
        openDetails(info)
    }

    private fun openScanner() {
        scanCode(storage = strings.isStatsScanUseFiles)
    }

    /**
     * The new screen is titled with the upper-cased selfCode and marked as scanned, so it shows
     * the comparison markers instead of the buttons.
     */
    private fun openDetails(info: ProgressCode) {
        startActivity(
            createIntent(
                activity, info.selfCode.toUpperCase(), info, true))
    }

    private fun onScanError() {
        EventReporter.logEventWithPairs("STAT_SCAN_ERROR")
        showMessage(strings.textStatsScanError)
    }

    private fun bindViews() {
        if (minerInfo == null) {
            return
        }
        // For example, when a scanned record's refCode equals the local selfCode in any letter
        // case, isYourReferral is true, its marker is shown, and the self-code text takes that
        // marker's colour. If getRefCode returns null, the invitation comparison is false.
        val showQrCode = !scanned
        // Markers only apply to a scanned code compared with the local miner's codes
        val isYouRecord = scanned
                && minerInfo!!.selfCode.toLowerCase() == minerStorage.getSelfCode().toLowerCase()
        val isYourReferral = scanned
                && minerInfo!!.refCode.toLowerCase() == minerStorage.getSelfCode().toLowerCase()
        val isYourInvitation = scanned
                && minerInfo!!.selfCode.toLowerCase() == minerStorage.getRefCode()?.toLowerCase()
        // regTime and time are passed to Date(long), so they are read as milliseconds since the
        // epoch.
        view!!.findViewById<TextView>(R.id.reg_time_textview).text = formatDate(
            Date(minerInfo!!.regTime), "dd-MM-yyyy HH:mm"
        )
        view!!.findViewById<TextView>(R.id.time_textview).text = formatDate(
            Date(minerInfo!!.time), "dd-MM-yyyy HH:mm"
        )
        view!!.findViewById<TextView>(R.id.balance_textview).text =
            strings.formatCurrency(minerInfo!!.balance)
        view!!.findViewById<TextView>(R.id.hashrate_textview).text =
            strings.formatHashrate(minerInfo!!.hashrate)
        view!!.findViewById<TextView>(R.id.self_code_textview)
            .text = minerInfo!!.selfCode.toUpperCase()
        view!!.findViewById<TextView>(R.id.ref_code_textview)
            .text = minerInfo!!.refCode.toUpperCase()
        view!!.findViewById<TextView>(R.id.ref_count_hint_textview)
            .text = strings.hintStatsRefCount
        view!!.findViewById<TextView>(R.id.video_count_hint_textview)
            .text = strings.hintStatsVideoCount
        view!!.findViewById<TextView>(R.id.ref_rev_hint_textview)
            .text = strings.hintStatsRefsRevenue
        view!!.findViewById<TextView>(R.id.task_rev_hint_textview)
            .text = strings.hintStatsTasksRevenue
        // These marker texts are also set in onViewCreated; setting them here again does not
        // change their visibility, which is decided further down.
        view!!.findViewById<TextView>(R.id.is_you_textview)
            .text = strings.textStatsIsYou
        view!!.findViewById<TextView>(R.id.is_your_referral_textview)
            .text = strings.textStatsIsYourReferral
        view!!.findViewById<TextView>(R.id.is_your_referrer_textview)
            .text = strings.textStatsIsYourReferrer
        view!!.findViewById<TextView>(R.id.ref_count_textview)
            .text = minerInfo!!.refCount.toString()
        view!!.findViewById<TextView>(R.id.video_count_textview)
            .text = minerInfo!!.vc.toString()
        view!!.findViewById<TextView>(R.id.ref_rev_textview)
            .text = strings.formatCurrency(minerInfo!!.refRev)
        view!!.findViewById<TextView>(R.id.task_rev_textview)
            .text = strings.formatCurrency(minerInfo!!.getTotalRevenue())
        view!!.findViewById<LinearLayout>(R.id.buttons_view).setVisibilitySafe(showQrCode)
        view!!.findViewById<TextView>(R.id.is_you_textview).setVisibilitySafe(isYouRecord)
        view!!.findViewById<TextView>(R.id.is_your_referral_textview).setVisibilitySafe(isYourReferral)
        view!!.findViewById<TextView>(R.id.is_your_referrer_textview).setVisibilitySafe(isYourInvitation)
        if (isYourReferral) {
            view!!.findViewById<TextView>(R.id.self_code_textview)
                .setTextColor(
                    view!!.findViewById<TextView>(R.id.is_your_referral_textview).currentTextColor
                )
        }
        // Failures while starting the QR load are swallowed so the rest of the binding stays on
        // screen.
        if (showQrCode) {
            try {
                loadQrCode()
            } catch (e: Exception) {
            }
        } else {
            view!!.findViewById<ImageView>(R.id.qr_code).visibility =
                View.GONE
        }
    }

    private fun loadQrCode() {
        // Posting to the image view defers the work until it has been laid out, so its width is
        // known when the bitmap is sized to it. Errors leave the image as it was.
        view!!.findViewById<ImageView>(R.id.qr_code).post {
            try {
                val qrCode = view!!.findViewById<ImageView>(R.id.qr_code)
                qrCode.setImageBitmap(minerInfo?.toQrBitmap(qrCode.width, 0, Color.BLACK))
                qrCode.visibility = View.VISIBLE
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Null from parsing counts as a scan error and is logged. A valid code opens its details in a
     * new screen rather than replacing this one.
     */
    override fun onCodeScanned(s: String?) {
        val progressCode = ProgressCode.parse(s)
        if (progressCode != null) {
            EventReporter.logEventWithPairs("STAT_SCANED")
            openDetails(progressCode)
        } else {
            onScanError()
        }
    }

    /**
     * The link item is added only when both the label and the report URL are configured, which
     * keeps shareLink from silently doing nothing when the menu is tapped.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        val reportLabel = strings.textReportLink
        if (reportLabel == null || strings.urlReportLink == null) {
            return
        }
        val item = menu?.add(0, LINK_MENU_ID, 0, reportLabel)
            ?.setIcon(cloud.money.server.mining.R.drawable.ic_link)
        item?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        setMenuIconTint(item,
            AppInfo.getColor(cloud.money.server.mining.R.color.stat_link_button_color))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        return inflater.inflate(cloud.money.server.mining.R.layout.fragment_miner_stats,
            container, false)
    }

    /**
     * The superclass result is returned even after the link item is handled.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item!= null && item.itemId == LINK_MENU_ID) {
            shareLink()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Parsing happens here, so every recreation of the view reads the arguments again.
        minerInfo = ProgressCode.parse(arguments?.getString(SHARE_DATA_EXTRA))
        // Comparing with true treats missing arguments as not scanned.
        scanned = arguments?.getBoolean(SCANNED_EXTRA) == true
        view!!.findViewById<TextView>(R.id.is_you_textview)
            .text = strings.textStatsIsYou
        view.findViewById<TextView>(R.id.is_your_referral_textview)
            .text = strings.textStatsIsYourReferral
        view.findViewById<TextView>(R.id.is_your_referrer_textview)
            .text = strings.textStatsIsYourReferrer
        view.findViewById<ImageView>(R.id.scan_button).setOnClickListener {
            openScanner()
        }
        view.findViewById<ImageView>(R.id.copy_button).setOnClickListener {
            copyMiningCode()
        }
        view.findViewById<ImageView>(R.id.paste_button).setOnClickListener {
            handlePaste()
        }
        // Binding is posted to the QR view, so the fields are filled only after the view is
        // attached. bindViews then posts the QR load again, once the image view has a measured
        // width.
        view.findViewById<ImageView>(R.id.qr_code).post {
            bindViews()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
