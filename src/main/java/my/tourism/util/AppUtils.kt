package my.tourism.util

import android.animation.LayoutTransition
import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.http.SslCertificate
import android.net.http.SslError
import android.text.InputType
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.Interpolator
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RemoteViews
import android.widget.TextView

import androidx.annotation.AnimRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

import cloud.money.server.mining.R

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.floatingactionbutton.FloatingActionButton

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream

import my.tourism.app.TourismApplication
import my.tourism.app.prefs.AppPrefs

import unnamed.AssetImages

/**
 * Disables or enables a view and all of its children recursively.
 *
 * @param enabled `true` to enable the view and its children, `false` to disable them.
 */
fun View.setEnabledRecursive(enabled: Boolean) {
    isEnabled = enabled
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            getChildAt(i).setEnabledRecursive(enabled)
        }
    }
}

/**
 * Sets a custom animation interpolator for layout transitions if this view is a ViewGroup.
 *
 * @param interpolator Interpolator to use for layout animations.
 */
fun View.setLayoutInterpolator(interpolator: Interpolator) {
    if (this is ViewGroup) {
        try {
            // layoutTransition is null when the group has no transition set. The resulting
            // exception is swallowed by the catch below.
            layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, interpolator)
            layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, interpolator)
        } catch (e: Exception) {
            // Ignored, e.g. when the view has no layout transition
        }
    }
}

/**
 * Sets an OnClickListener that is throttled by a minimum interval to prevent rapid consecutive clicks.
 *
 * @param minInterval Minimum interval in milliseconds between allowed clicks. Defaults to 100 ms.
 * @param onClickListener Callback to execute when the view is clicked.
 */
fun View.setThrottledClickListener(minInterval: Long = 100L, onClickListener: (View) -> Unit) {
    // One gate is created per listener, so the interval is measured across all clicks on this
    // view.
    val delayChecker = ThrottleGate(minInterval)
    setOnClickListener {
        if (delayChecker.isIntervalElapsed()) {
            onClickListener(it)
        }
    }
}

/**
 * Sets the text of a RemoteViews TextView by its view identifier [name].
 *
 * @param name The resource identifier name of the view within RemoteViews.
 * @param text The text content to set.
 */
fun RemoteViews.setRemoteTextByName(context: Context, name: String, text: CharSequence?) {
    // getIdentifier returns 0 for an unknown name, in which case nothing is set. A null text
    // clears the view to "".
    val id = context.resources.getIdentifier(name, "id", context.packageName)
    if (id != 0) {
        setTextViewText(id, text ?: "")
    }
}

/**
 * Safely sets the visibility of a [View], catching exceptions.
 *
 * @param visible `true` to show the view, `false` to hide it according to [hiddenVisibility].
 * @param hiddenVisibility Visibility constant for hidden state, defaults to [View.GONE].
 */
fun View.setVisibilitySafe(visible: Boolean, hiddenVisibility: Int = View.GONE) {
    try {
        visibility = if (visible) View.VISIBLE else hiddenVisibility
    } catch (e: Exception) {
        // Ignored
    }
}

/**
 * Sets the visibility of this view with special handling for [FloatingActionButton] to animate showing/hiding.
 *
 * @param visible `true` to show the view, `false` to hide it.
 */
fun View.setFabAwareVisibility(visible: Boolean) {
    when (this) {
        is FloatingActionButton -> if (visible) show() else hide()
        else -> setVisibilitySafe(visible)
    }
}

/**
 * Shows a toast with the message obtained from string resource [messageRes].
 *
 * @param messageRes Resource ID of the string to show.
 */
fun Context.showToastRes(@StringRes messageRes: Int) {
    showToast(AppInfo.getString(messageRes))
}

/**
 * Shows a Toast message with the given [message].
 *
 * @param isLong Flag passed on to [ToastHelper.showMessage].
 */
fun Context.showToast(message: String, isLong: Boolean = true) {
    ToastHelper.showMessage(this, message, 0, isLong)
}

/**
 * Displays a message dialog inflating a custom dialog view.
 *
 * @param title Dialog title text.
 * @param message Dialog message text.
 * @param imageUrl URL string to load an image into the dialog.
 * @param imageResId Resource id for an image to show if imageUrl is null.
 * @return The shown dialog.
 */
fun AlertDialog.showMessageDialog(
    title: String?,
    message: String?,
    imageUrl: String?,
    imageResId: Int?
): AlertDialog {
    val dialog = this
    val view = LayoutInflater.from(dialog.context).inflate(R.layout.dialog_message, null)
    val tvTitle = view.findViewById<TextView>(R.id.title)
    val tvMessage = view.findViewById<TextView>(R.id.message)
    val image = view.findViewById<ImageView>(R.id.image)
    tvTitle.visibility = if (title == null) View.GONE else View.VISIBLE
    tvMessage.visibility = if (message == null) View.GONE else View.VISIBLE
    image.visibility = if (imageResId != null || imageUrl != null) View.VISIBLE else View.GONE
    tvTitle.text = title
    tvMessage.text = message
    // The URL takes priority. imageResId is only used when imageUrl is null.
    if (imageUrl != null) {
        Glide.with(dialog.context)
            .load(imageUrl.parseFixedUri())
            .apply(
                RequestOptions()
                    .withCacheAndError(
                        dialog.context,
                        imageUrl
                    )
                    .withPlaceholderIfAbsent(
                        image.context.getTintedDrawable(R.drawable.ic_coin_placeholder)
                    )
            )
            .into(image)
    } else {
        imageResId?.let {
            image.setImageResource(it)
        }
    }
    // The custom view must be set before show(), because the dialog installs its content when it
    // is first shown.
    dialog.setView(view)
    dialog.show()
    return dialog
}

/**
 * Extracts animation ID from the view's tag (if prefixed with "animId:") and starts it on the view.
 */
fun View.playAnimationFromTag() {
    (tag as? String)?.let { tagStr ->
        if (tagStr.startsWith("animId:")) {
            // A tag "animId:<name>" looks up R.anim.<name> in this package. An unknown name yields
            // 0 and plays nothing.
            val animationIdName = tagStr.removePrefix("animId:")
            val animId = context.resources.getIdentifier(animationIdName, "anim", context.packageName)
            if (animId != 0) {
                startAnimationRes(animId)
            }
        }
    }
}

/**
 * Captures a [Bitmap] of this view with its current layout dimensions and draw state.
 *
 * @return A Bitmap containing the view's image.
 */
fun View.captureViewBitmap(): Bitmap {
    // Throws IllegalArgumentException when width or height is 0, for example before the first
    // layout. At ARGB_8888 a 100 x 200 view takes 80,000 bytes.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(bitmap)
    // Re-applies the current bounds so the view has a laid-out frame before it draws into the
    // canvas.
    layout(left, top, right, bottom)
    draw(canvas)
    return bitmap
}

/**
 * Decompresses a byte array compressed with GZIP.
 *
 * @return Decompressed byte array or null if an error occurs.
 */
private fun ByteArray.gunzip(): ByteArray? {
    return try {
        val or = ByteArrayInputStream(this)
        // Any malformed or truncated input throws inside the try and is turned into a null result.
        val gis = GZIPInputStream(or, 32)

        val bytes = gis.readBytes()
        gis.close()
        or.close()
        bytes
    } catch (e: java.lang.Exception) {
        null
    }
}

/**
 * Unshuffles the bytes in this array in-place from the shuffled pattern used in [shuffleBytes].
 *
 * This reverses the simple byte-shuffle pattern applied for lightweight obfuscation.
 */
private fun ByteArray.unshuffleBytes() {
    // Arrays shorter than 4 bytes are left as they are. Only the largest multiple-of-4 prefix is
    // permuted, and the trailing size % 4 bytes keep their positions, which mirrors shuffleBytes.
    if (size < 4) return
    val valid = size - (size % 4)
    val m1 = valid / 2
    val m2 = valid - 1
    // The copies are needed because the loop overwrites this array while it still reads the
    // original halves. The receiver is changed in place, so the caller's array no longer holds the
    // input afterwards.
    val a1 = copyOfRange(0, m1)
    val a2 = copyOfRange(m1, valid)
    // This inverts shuffleBytes. For 8 bytes, [b3,b5,b1,b7,b0,b6,b2,b4] becomes [b0..b7] again.
    // valid is a multiple of 4, so m1 is even and the step-2 loop writes every index below valid
    // exactly once.
    for (i in 0..m1 - 2 step 2) {
        this[i] = a2[i]
        this[i + 1] = a1[m1 - 2 - i]
        this[m2 - i] = a1[m1 - 1 - i]
        this[m2 - 1 - i] = a2[i + 1]
    }
}

/**
 * Starts animation for this view using the given animation [animRes] resource.
 */
fun View.startAnimationRes(@AnimRes animRes: Int) {
    startAnimation(AnimationUtils.loadAnimation(context, animRes))
}

/**
 * Runs the splashing button animation while the view is enabled and [animate] is true;
 * otherwise clears any running animation.
 */
fun View.toggleSplashingAnimation(animate: Boolean) {
    if (!(isEnabled && animate)) {
        clearAnimation()
    } else {
        val currentAnimation: Animation? = animation
        // An animation that is already running stays initialized and is not restarted. A null or
        // not-yet-started one is replaced.
        if (currentAnimation == null || !currentAnimation.isInitialized) {
            startAnimationRes(R.anim.splashing_button)
        }
    }
}

/**
 * Wraps this string between halves of an MD5 digest of the string salted with the package name
 * and encodes the result.
 *
 * @param reverseDecode Whether to transform the string at all.
 * @return Encoded string or the original string if [reverseDecode] is false.
 */
fun String.decodeSecret(reverseDecode: Boolean): String {
    if (!reverseDecode) return this
    // Both sides of the wrapped string take the hash from index length / 2 onward. The !! throws
    // if encodeText returns null.
    val myKeyHash =
        md5OfString(this + "cloud.money.server.mining")
    return encodeText("${myKeyHash.substring(myKeyHash.length / 2)}$this${
        myKeyHash.trim().substring(myKeyHash.length / 2)
    }")!!
}

/**
 * Compresses a String and optionally shuffles bytes.
 *
 * @param shuffleData Whether to shuffle bytes after compression (for obfuscation).
 * @return Compressed byte array.
 */
fun String.compressToBytes(shuffleData: Boolean): ByteArray {
    val originalData = toByteArray()
    // Shuffling runs after compression, so bytesToString must unshuffle before gunzip. The flag
    // has to match on both sides.
    val result = originalData.gzip()
    if (shuffleData) result.shuffleBytes()
    return result
}

/**
 * Parses a color string to a [ColorStateList] with enabled state.
 *
 * @return ColorStateList or null if the color string is invalid.
 */
fun String.parseColorStateList(): ColorStateList? {
    // The only entry is for state_enabled, so a disabled view matches no state in this list.
    return parseColorOrNull()?.let { color ->
        ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_enabled)), // enabled
            intArrayOf(color)
        )
    }
}

/**
 * Builds fresh Glide [RequestOptions] with the disk cache strategy and, when internet is not
 * required, an error and placeholder drawable. The receiver's own settings are not carried over.
 *
 * @param context Context for resource access.
 * @param imageName Image name used for the error and placeholder drawable.
 * @return New RequestOptions.
 */
fun RequestOptions.withCacheAndError(
    context: Context,
    imageName: String?
): RequestOptions {
    // The receiver's settings are dropped and a new RequestOptions is built. When offline, the
    // asset drawable serves as both error and placeholder.
    var mutableRequestOptions = RequestOptions().diskCacheStrategy(
        context.getDiskCacheStrategy()
    )

    if (!AppInfo.getBoolean(R.bool.should_has_internet) && !imageName.isNullOrEmpty()) {
        val drawable = AssetImages.loadDrawable(context, imageName)
        mutableRequestOptions = mutableRequestOptions.error(drawable).placeholder(drawable)
    }
    return mutableRequestOptions
}

/**
 * Encodes this string with optional byte shuffling and Base64 encoding.
 *
 * Process:
 * 1. Compress string with GZIP and optionally shuffle bytes.
 * 2. Encode compressed bytes with Base64 (with or without URL safety).
 *
 * @param shuffleData Whether to shuffle bytes before encoding.
 * @param isUrlSafe Whether to use URL-safe Base64 encoding.
 * @return Base64 encoded string.
 */
fun String.encodePayload(shuffleData: Boolean = true, isUrlSafe: Boolean = true): String {
    return base64Encode(compressToBytes(shuffleData), isUrlSafe)
}

/**
 * Copies all shared preferences from a named [sharedPrefName] into this [SharedPreferences] instance.
 *
 * All entries are read from the source preferences and written into this one as appropriate types.
 *
 * @param sharedPrefName The name of the source shared preferences file.
 * @param commit If true, the data is committed synchronously. Otherwise, applied asynchronously.
 * @return The number of keys successfully copied.
 */
fun SharedPreferences.copyPreferencesFromNamed(sharedPrefName: String, commit: Boolean = false): Int {
    // The direction is from the named file into this instance. copyPreferencesToNamed copies the
    // other way.
    val sourcePrefs = TourismApplication.getAppContext()
        .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    return sourcePrefs.copyPreferences(this, commit)
}

/**
 * Copies all shared preferences from the source [SharedPreferences] to this [SharedPreferences] instance.
 *
 * Supports copying of String, Set<String>, Int, Long, Float, and Boolean data types.
 *
 * @param target The destination SharedPreferences to copy data into.
 * @param commit If true, data is saved synchronously. Otherwise, data is applied asynchronously.
 * @return The number of preferences entries successfully copied.
 */
@SuppressLint("ApplySharedPref")
fun SharedPreferences.copyPreferences(target: SharedPreferences, commit: Boolean): Int {
    // getAll() is a snapshot. Keys already in target that are absent here are left untouched, not
    // removed.
    val entries = all
    val editor = target.edit()
    var count = 0
    entries.forEach { (key, value) ->
        if (value == null) {
            // Skip null entries
            return@forEach
        }

        count++
        when (value) {
            is String -> editor.putString(key, value)
            is Set<*> -> editor.putStringSet(key, value as MutableSet<String>)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            is Boolean -> editor.putBoolean(key, value)
            else -> Log.d("", "")
        }
    }

    val success = if (commit) editor.commit() else {
        editor.apply()
        true
    }
    // With apply() no failure can be observed, so the count is always returned. A failed commit()
    // reports 0.
    return if (commit && success) count else if (commit && !success) 0 else count
}

/**
 * Copies all shared preferences from this [SharedPreferences] instance
 * into a named preference file identified by [sharedPrefName].
 *
 * @param sharedPrefName The name of the destination shared preferences file.
 * @param commit If true, the data is committed synchronously, else applied asynchronously.
 * @return The number of keys successfully copied.
 */
fun SharedPreferences.copyPreferencesToNamed(sharedPrefName: String, commit: Boolean): Int {
    val targetPrefs = TourismApplication.getAppContext()
        .getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE)
    return copyPreferences(targetPrefs, commit)
}

/**
 * Decodes a payload from a Base64 encoded string with optional URL safety and byte unshuffling.
 *
 * Process:
 * 1. Decode Base64 (URL-safe or not) to bytes.
 * 2. Decompress GZIP bytes to produce the string.
 *
 * @param shuffleData Whether to unshuffle bytes after decoding.
 * @param isUrlSafe Whether the input string is URL-safe Base64 encoded.
 * @return Decoded and decompressed string, or null if decoding fails.
 */
fun String.decodePayload(shuffleData: Boolean = true, isUrlSafe: Boolean = true): String? {
    // Returns null when either Base64 decoding or GZIP decompression fails. shuffleData and
    // isUrlSafe must equal the values used in encodePayload.
    return base64DecodeBytes(this, isUrlSafe)?.bytesToString(shuffleData)
}

/**
 * Sets a callback for the IME Done action on the TextView.
 *
 * @param onDoneAction Callback invoked when the user taps the Done button on the keyboard.
 */
fun TextView.setOnImeDoneAction(onDoneAction: () -> Unit) {
    imeOptions = EditorInfo.IME_ACTION_DONE
    // setRawInputType changes the keyboard type without replacing the text transformation already
    // on the view.
    setRawInputType(InputType.TYPE_CLASS_TEXT)
    setOnEditorActionListener { _, actionId, _ ->
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            onDoneAction()
            // Returning true consumes Done. Every other action returns false and is left to
            // default handling.
            return@setOnEditorActionListener true
        }
        false
    }
}

/**
 * Applies a specified action to each view recursively in the view hierarchy.
 *
 * The action is invoked first on the base view and then on all child views recursively.
 *
 * @param action Function to perform on each view.
 */
fun View.forEachView(action: (View) -> Unit) {
    action(this)
    if (this is ViewGroup) {
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.forEachView(action)
        }
    }
}

/**
 * Converts compressed byte array to the original string by optionally unshuffling and decompressing.
 *
 * @param shuffleData Whether unshuffling is required before decompression.
 * @return Decompressed string or null on failure.
 */
fun ByteArray.bytesToString(shuffleData: Boolean): String? {
    // This mutates the receiver in place before decompression, in the reverse order of
    // compressToBytes.
    if (shuffleData) unshuffleBytes()
    return gunzip()?.let { String(it, Charsets.UTF_8) }
}

/**
 * Computes a fingerprint of the certificate carried by this SSL error.
 *
 * @return Fingerprint string or null if failed.
 */
fun SslError.sslCertificateFingerprint(): String? {
    val sslCertificate = certificate
    val bundle = SslCertificate.saveState(sslCertificate)
    // "x509-certificate" is the key SslCertificate.saveState stores the DER bytes under. If the
    // bytes are null, the stream constructor throws inside the try and the result is null.
    val bytes = bundle.getByteArray("x509-certificate")
    return try {
        val cf = CertificateFactory.getInstance("X.509")
        val inputStream = ByteArrayInputStream(bytes)
        val x509Cert = cf.generateCertificate(inputStream) as X509Certificate
        // The hash is taken over the DER encoding of the certificate, not over its text form.
        val certBytes: ByteArray = x509Cert.encoded
        return certBytes.md5Hex()
    } catch (e: Exception) {
        null
    }
}

/**
 * Compresses this byte array using GZIP.
 *
 * @return Compressed byte array.
 */
private fun ByteArray.gzip(): ByteArray {
    val os = ByteArrayOutputStream(size)
    val gos = GZIPOutputStream(os)
    gos.write(this)
    // close() writes the GZIP trailer. Reading os before this point would give a truncated stream
    // that gunzip rejects.
    gos.close()

    val compressed = os.toByteArray()
    os.close()
    return compressed
}

/**
 * Parses a string color in hex format, adding a leading '#' if missing.
 *
 * @return Parsed color int or null if parsing fails.
 */
fun String.parseColorOrNull(): Int? {
    // Color.parseColor accepts only forms such as #RRGGBB or #AARRGGBB. "ff0000" becomes "#ff0000"
    // and parses to 0xFFFF0000. "" becomes "#" and yields null.
    val color = when {
        startsWith("#") -> this
        else -> "#$this"
    }
    return try {
        Color.parseColor(color)
    } catch (e: Exception) {
        null
    }
}

/**
 * Shuffles bytes in place to lightly obfuscate data.
 * This is not encryption but rather a simple byte swap to change byte order.
 */
private fun ByteArray.shuffleBytes() {
    // Must stay the exact inverse of unshuffleBytes. Any change to the index mapping has to be
    // made in both functions, or already stored payloads stop decoding.
    if (size < 4) return
    val valid = size - (size % 4)
    val m1 = valid / 2
    val m2 = valid - 1
    val a1 = copyOfRange(0, m1)
    val a2 = copyOfRange(m1, valid)
    // For 8 bytes, m1 = 4 and m2 = 7, so [b0,b1,b2,b3,b4,b5,b6,b7] becomes
    // [b3,b5,b1,b7,b0,b6,b2,b4].
    for (i in 0..m1 - 2 step 2) {
        this[i] = a1[m1 - 1 - i]
        this[i + 1] = a2[i + 1]
        this[m2 - i] = a2[i]
        this[m2 - 1 - i] = a1[m1 - 2 - i]
    }
}

/**
 * Applies a placeholder drawable to Glide request options if none is set.
 *
 * @param drawable Placeholder drawable to use.
 * @return Modified Glide request options.
 */
fun RequestOptions.withPlaceholderIfAbsent(
    drawable: Drawable?
): RequestOptions {
    var mutableRequestOptions = this
    if (mutableRequestOptions.placeholderDrawable == null) {
        mutableRequestOptions = mutableRequestOptions.placeholder(drawable)
    }
    return mutableRequestOptions
}

/**
 * Returns the application's [AppPrefs] preferences instance.
 */
fun Context.getAppPreferences(): AppPrefs = (this.applicationContext as TourismApplication).preferences

/**
 * Styles dialog buttons (positive, negative, neutral) with theme colors and fixed text size
 * once the dialog shows.
 *
 * @return The styled dialog.
 */
fun AlertDialog.styleDialogButtons(): AlertDialog {
    val dialog = this
    // Dialog buttons exist only once the dialog is shown, so styling waits for the show callback.
    // This replaces any OnShowListener that was set earlier.
    dialog.setOnShowListener {
        fun style(button: Button) {
            button.apply {
                setTextColor(dialog.context.resources.getColor(R.color.colorAccent))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
            }
        }
        style(dialog.getButton(DialogInterface.BUTTON_NEGATIVE))
        style(dialog.getButton(DialogInterface.BUTTON_POSITIVE))
        style(dialog.getButton(DialogInterface.BUTTON_NEUTRAL))
    }
    return dialog
}

/**
 * Removes this view from its parent ViewGroup if possible.
 */
fun View.removeFromParent() {
    val parent = parent
    // ViewParent itself has no removeView. ViewManager, which ViewGroup implements, does.
    if (parent != null && parent is ViewManager) {
        parent.removeView(this)
    }
}

/**
 * Applies a computed gravity to each direct child view within this ViewGroup,
 * updating their LinearLayout or FrameLayout LayoutParams.
 *
 * Optionally sets a layout animation interpolator.
 *
 * @param gravityForEachChild Function that computes gravity for each child based on view and current gravity.
 * @param animationInterpolator Optional interpolator for layout animations.
 */
fun View.applyGravityToChildren(
    gravityForEachChild: (View, Int) -> Int,
    animationInterpolator: Interpolator?
) {
    if (this is ViewGroup) {
        animationInterpolator?.let {
            setLayoutInterpolator(it)
        }
        for (i in 0 until childCount) {
            val view = getChildAt(i)
            val layoutParams = view.layoutParams
            // Visible children are hidden while their gravity changes and shown again afterwards.
            // Children that were INVISIBLE or GONE keep that state.
            val isVisible = view.visibility == View.VISIBLE
            if (isVisible) {
                view.visibility = View.GONE
            }
            // Only LinearLayout and FrameLayout params carry gravity here. Children with other
            // params are hidden and restored with no gravity change.
            when (layoutParams) {
                is LinearLayout.LayoutParams -> {
                    layoutParams.gravity = gravityForEachChild(view, layoutParams.gravity)
                    // Reassigning layoutParams makes the view request a new layout, so the changed
                    // gravity takes effect.
                    view.layoutParams = layoutParams
                }

                is FrameLayout.LayoutParams -> {
                    layoutParams.gravity = gravityForEachChild(view, layoutParams.gravity)
                    view.layoutParams = layoutParams
                }
            }
            if (isVisible) {
                view.visibility = View.VISIBLE
            }
        }
    }
}

/**
 * The functions above in the call form `AppUtils.fn(receiver, …)`.
 */
object AppUtils {
    fun forEachView(view: View, action: (View) -> Unit) = view.forEachView(action)
    fun playAnimationFromTag(view: View) = view.playAnimationFromTag()
    fun showToastRes(context: Context, @StringRes messageRes: Int) = context.showToastRes(messageRes)
    fun showToast(context: Context, message: String, isLong: Boolean = true) = context.showToast(message, isLong)
    fun showMessageDialog(dialog: AlertDialog, title: String?, message: String?, imageUrl: String?, imageResId: Int?) =
        dialog.showMessageDialog(title, message, imageUrl, imageResId)
    fun styleDialogButtons(dialog: AlertDialog) = dialog.styleDialogButtons()
    fun getAppPreferences(context: Context): AppPrefs = context.getAppPreferences()
    fun encode(text: String) = text.encodePayload()
    fun decode(text: String) = text.decodePayload()
}
