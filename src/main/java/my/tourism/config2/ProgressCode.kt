/*
 * Captures the user's mining progress from AppPrefs as one shareable text code and restores it
 * again. Constructing an instance snapshots the balance, hashrate, referral data and per-source
 * revenue, and str holds the encoded code built by createCode and buildCode. parse reverses this:
 * it decodes the payload, splits it on "O", checks the trailing checksum and passes the fields
 * through Gson to build an instance. toString and toQrBitmap both expose only str.
 */
package my.tourism.config2

import android.graphics.Bitmap
import cloud.money.server.mining.R
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import my.tourism.app.prefs.AppPrefs
import my.tourism.util.AppInfo
import my.tourism.util.AppUtils2
import my.tourism.util.decodePayload
import my.tourism.util.encodePayload
import java.net.URLDecoder
import java.util.HashMap

class ProgressCode {

    @SerializedName("b")
    val balance: Long

    @SerializedName("h")
    val hashrate: Long

    @SerializedName("ot")
    private val ot: Long

    @SerializedName("po")
    private val po: Long

    @SerializedName("rc")
    val refCount: Long

    @SerializedName("r")
    val refCode: String

    @SerializedName("rr")
    val refRev: Long

    @SerializedName("s")
    val selfCode: String

    @SerializedName("t")
    val time: Long

    @SerializedName("tr")
    private val tr: Long

    @SerializedName("vc")
    val vc: Long

    /**
     * Computed from a second read of AppPrefs rather than from this instance's fields; parse
     * overwrites it with the raw code it was given.
     */
    @SerializedName("str")
    val str = createCode()

    @SerializedName("rt")
    val regTime: Long

    /**
     * parse puts no "rev" entry in its map, and Gson builds through the no-argument constructor,
     * so a parsed instance keeps the map read here from AppPrefs.
     */
    @SerializedName("rev")
    private val rev: Map<String, Long>

    init {
        // Missing prefs become 0, an empty string or an empty map.
        rev = AppPrefs.store.revenue ?: HashMap()
        balance = AppPrefs.store.balance ?: 0
        hashrate = AppPrefs.store.hashrate ?: 0
        selfCode = AppPrefs.store.selfCode ?: ""
        refCode = AppPrefs.store.refCode ?: ""
        refCount = AppPrefs.store.refCount ?: 0
        refRev = AppPrefs.store.refRevenue ?: 0
        vc = AppPrefs.store.vc ?: 0
        // tr, ot and po come from the "theoremreach", "offertoro" and "pollfish" entries of rev,
        // or 0 when absent.
        tr = rev["theoremreach"] ?: 0
        ot = rev["offertoro"] ?: 0
        po = rev["pollfish"] ?: 0
        regTime = AppInfo.userApp.appUser.regTime ?: 0
        time = System.currentTimeMillis()
    }

    /**
     * Only these three sources are counted, so other keys in rev are ignored; for example, tr 10,
     * ot 5 and po 0 give 15.
     */
    fun getTotalRevenue(): Long {
        return tr + ot + po
    }

    companion object {
        private const val FIELD_BALANCE = 1
        private const val FIELD_HASHRATE = 2
        private const val FIELD_SELFCODE = 3
        private const val FIELD_REF_CODE = 4
        private const val FIELD_REF_COUNT = 5
        private const val FIELD_REF_REVENUE = 6
        private const val FIELD_VC = 7
        private const val FIELD_TR = 8
        private const val FIELD_OT = 9
        private const val FIELD_PO = 10

        private val FIELD_ORDER = arrayOf(
            FIELD_BALANCE,
            FIELD_HASHRATE,
            FIELD_SELFCODE,
            FIELD_REF_CODE,
            FIELD_REF_COUNT,
            FIELD_REF_REVENUE,
            FIELD_VC,
            FIELD_TR,
            FIELD_OT,
            FIELD_PO
        )
        /**
         * Index COUNT of the split fields holds the registration time, COUNT + 1 the creation
         * time, and the checksum follows them.
         */
        private const val COUNT = 10

        private fun createCode(): String {
            val rev = AppPrefs.store.revenue ?: HashMap()
            val balance = AppPrefs.store.balance ?: 0
            val hashrate = AppPrefs.store.hashrate ?: 0
            val self = AppPrefs.store.selfCode ?: ""
            val ref = AppPrefs.store.refCode ?: ""
            val refCount = AppPrefs.store.refCount ?: 0
            val refRevenue = AppPrefs.store.refRevenue ?: 0
            val vc = AppPrefs.store.vc ?: 0

            val tr = rev["theoremreach"] ?: 0
            val ot = rev["offertoro"] ?: 0
            val po = rev["pollfish"] ?: 0

            val regTime = AppInfo.userApp.appUser.regTime ?: 0

            return buildCode(balance, hashrate, self, ref, refCount, refRevenue, vc, tr, ot, po, regTime, System.currentTimeMillis())
        }

        /**
         * Returns null for null input, an undecodable payload, too few fields or a checksum
         * mismatch.
         */
        fun parse(rawCode: String?): ProgressCode? {
            if (rawCode == null) return null

            var decoded = rawCode.decodePayload(true, false)

            if (decoded == null) {
                // When the raw text is not a payload itself, only the part after the last "=" is
                // kept, such as a link parameter value, and it is URL-decoded before a second
                // attempt.
                val splt = rawCode.split("=").last()
                val unescape = try {
                    URLDecoder.decode(splt, "utf-8")
                } catch (e: IllegalArgumentException) {
                    // URLDecoder throws IllegalArgumentException on a malformed percent escape,
                    // which counts as an invalid code.
                    return null
                }
                decoded = unescape.decodePayload(true, false)
            }

            if (decoded == null) return null

            val fields = splitFields(decoded) ?: return null

            if (!verifyChecksum(decoded, fields)) return null

            // Numbers are read back from hex, so "ff" becomes 255; the map goes through JSON so
            // that Gson fills the fields by their SerializedName keys.
            val map = HashMap<String, Any>()
            // str keeps the input exactly, including any text before "=", so toString and
            // toQrBitmap reproduce it.
            map["str"] = rawCode
            map["b"] = fields[FIELD_BALANCE - 1].toLong(16)
            map["h"] = fields[FIELD_HASHRATE - 1].toLong(16)
            map["s"] = fields[FIELD_SELFCODE - 1]
            map["r"] = fields[FIELD_REF_CODE - 1]
            map["rc"] = fields[FIELD_REF_COUNT - 1].toLong(16)
            map["rr"] = fields[FIELD_REF_REVENUE - 1].toLong(16)
            map["vc"] = fields[FIELD_VC - 1].toLong(16)
            map["tr"] = fields[FIELD_TR - 1].toLong(16)
            map["ot"] = fields[FIELD_OT - 1].toLong(16)
            map["po"] = fields[FIELD_PO - 1].toLong(16)
            map["rt"] = fields[COUNT].toLong(16)
            map["t"] = fields[COUNT + 1].toLong(16)

            val json = Gson().toJson(map)
            return Gson().fromJson<ProgressCode>(json, ProgressCode::class.java)
        }

        /**
         * self and ref are written unchanged, so they must not contain an uppercase "O" or the
         * fields shift on parse; balance 255 and hashrate 16 start the text with "ffO10O".
         */
        private fun buildCode(balance: Long, hashrate: Long, self: String, ref: String, refCount: Long, refRevenue: Long, vc: Long, tr: Long, ot: Long, po: Long, registrationTime: Long, time: Long): String {
            // Hex fields joined by "O"; the checksum of the joined fields is appended as the last field
            val code = StringBuilder()

            code.append(balance.toString(16)).append("O")
            code.append(hashrate.toString(16)).append("O")
            code.append(self).append("O")
            code.append(ref).append("O")
            code.append(refCount.toString(16)).append("O")
            code.append(refRevenue.toString(16)).append("O")
            code.append(vc.toString(16)).append("O")
            code.append(tr.toString(16)).append("O")
            code.append(ot.toString(16)).append("O")
            code.append(po.toString(16)).append("O")
            code.append(registrationTime.toString(16)).append("O")

            code.append(time.toString(16))

            val str = code.toString()

            // The checksum covers exactly the text before the final separator, which
            // verifyChecksum recomputes.
            val checksum = checksum(str)
            code.append("O").append(checksum)

            return code.toString().encodePayload(true, false)
        }

        /**
         * A built code splits into 13 parts, twelve values and the checksum; fewer than twelve are
         * rejected.
         */
        private fun splitFields(str: String): List<String>? {
            val fields = str.split("O")
            if (fields.size < (COUNT + 2)) return null
            return fields
        }

        /**
         * The text is wrapped between the R.string.repsol resource and its trimmed copy, hashed
         * with md5OfString, and characters 8 to 13 of the digest are kept.
         */
        private fun checksum(str: String): String {
            val salt = AppInfo.getString(R.string.repsol)
            val reversedSalt = salt.trim()
            val data = salt + str + reversedSalt

            val hash = AppUtils2.md5OfString(data)
            return hash.substring(8, 14)
        }

        private fun verifyChecksum(str: String, segments: List<String>): Boolean {
            val fileChecksum = segments.last()
            // A six-character checksum plus its preceding "O" removes the last seven characters.
            val data = str.substring(0, str.length - fileChecksum.length - 1)

            val calcChecksum = checksum(data)

            if (fileChecksum == calcChecksum) {
                return true
            } else {
                return false
            }
        }
    }

    override fun toString(): String {
        return str
    }

    /**
     * Renders str as a size-by-size QR code at high error correction, with set modules drawn in
     * fgColor and the rest in bgColor.
     */
    fun toQrBitmap(size: Int, bgColor: Int, fgColor: Int): Bitmap? {
        val qrCode = QRCodeWriter().encode(
            str, BarcodeFormat.QR_CODE, size, size, mapOf(
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H
            )
        )
        val width = qrCode.width
        val height = qrCode.height
        val pixels = IntArray(width * height)

        for (y in 0 until height) {
            // Pixels are stored row by row, so module (x, y) lands at y * width + x, matching the
            // stride that setPixels receives.
            val offset = y * width
            for (x in 0 until width) {
                pixels[offset + x] = if (qrCode[x, y]) fgColor else bgColor
            }
        }

        val bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        bmp.setPixels(pixels, 0, width, 0, 0, width, height)
        return bmp
    }
}
