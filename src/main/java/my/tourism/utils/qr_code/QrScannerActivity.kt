/*
 * Full-screen QR scanner that hands the first decoded payload back to its caller as an activity
 * result under EXTRA_QR_CONTENT. The layout comes from the intent's EXTRA_LAYOUT_ID, with the
 * default layout used when it is missing. The scanner is built over qr_container in onCreate, runs
 * only between onResume and onPause, and reports through onQrDetected.
 */
package my.tourism.utils.qr_code

import android.content.Intent
import android.os.Bundle
import cloud.money.server.mining.R
import kotlinx.android.synthetic.main.activity_qr_default.*
import my.tourism.ui.base.BaseActivity
import my.tourism.utils.qr_code.scanner.QrScanner

open class QrScannerActivity: BaseActivity(), QrScanner.ScanListener {
    private fun getLayoutId(): Int {
        return intent.getIntExtra("EXTRA_LAYOUT_ID",0).let {
            if (it == 0) R.layout.activity_qr_default
            else it
        }
    }

    override fun onQrDetected(content: String) {
        // The flag lets only the first detection set the result. Callbacks that arrive before the
        // activity is gone are ignored.
        if (finished) return

        finished = true

        val intent = Intent()
        intent.putExtra("EXTRA_QR_CONTENT", content)
        setResult(RESULT_OK, intent)

        finish()
    }

    private lateinit var scanner: QrScanner
    private var finished = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // This must run before onResume, which calls start() on the lateinit scanner.
        scanner = QrScannerFactory.create(qr_container, this)
    }

    override fun onPause() {
        super.onPause()
        scanner.stop()
    }

    override fun onResume() {
        super.onResume()
        scanner.start()
    }
}
