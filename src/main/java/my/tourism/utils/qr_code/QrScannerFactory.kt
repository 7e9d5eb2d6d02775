/*
 * Builds every QrScanner in one place; the scanner adds its own preview view to the given
 * container as soon as it is built.
 */
package my.tourism.utils.qr_code

import android.view.ViewGroup
import my.tourism.utils.qr_code.scanner.QrScanner

object QrScannerFactory {
    /**
     * The scanner's preview fills the container.
     */
    fun create(container: ViewGroup, listener: QrScanner.ScanListener): QrScanner = QrScanner(container, listener)
}
