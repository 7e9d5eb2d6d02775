/*
 * Draws an animated marker over each detected face: a confidence-tinted target icon that rocks
 * between -15 and 15 degrees and pulses in scale, and a select icon with a smaller scale, all
 * computed from the clock when drawn. setFaces must run on the main thread; it stores the list,
 * reports whether faces exist, and redraws, while a tap release reports the face under the finger.
 */
package my.tourism.ui.find_face.face_finder

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.core.graphics.drawable.DrawableCompat
import cloud.money.server.mining.R
import my.tourism.face.detect.model.FaceDetection
import my.tourism.util.AppInfo
import kotlin.math.abs

class RectanglesView : View {
    fun setFaces(value: List<FaceDetection>?) {
        checkMainThread()
        faces = value
        onDetectChanged(value != null && value.isNotEmpty())
        invalidate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        loadIcons()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        loadIcons()
    }

    var onFaceSelected: (FaceDetection?, Boolean) -> Unit = { _, _ -> }

    var onDetectChanged: (Boolean) -> Unit = {}
        set(value) {
            field = value
            // Assigning a callback fires it at once with the current state, so a listener set late
            // still learns whether faces are shown.
            value(faces != null && (faces?.isNotEmpty() ?: false))
        }

    private var lastFaces: List<FaceDetection>? = null
    private var faces: List<FaceDetection>? = null
    private var targetIcon: Drawable? = null
    private var selectIcon: Drawable? = null
    val ROTATION_INTERPOLATOR = AccelerateDecelerateInterpolator()
    val SCALE_INTERPOLATOR = AccelerateDecelerateInterpolator()

    private val paint = Paint()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (canvas == null) return
        lastFaces = faces
        lastFaces?.forEach { face ->
            canvas.save()
            // Both transforms pivot on the face centre so the target rocks and pulses in place.
            canvas.rotate(getAngle(), face.rect.centerX(), face.rect.centerY())
            canvas.scale(getScale(), getScale(), face.rect.centerX(), face.rect.centerY())
            val paint = preparePaint(face)
            drawTargetIcon(canvas, face.rect, paint)
            canvas.restore()

            canvas.save()
            // The select icon pivots 70% down the face rectangle and uses the smaller tap scale.
            canvas.scale(getTapScale(), getTapScale(), face.rect.centerX(), face.rect.top + face.rect.height()*tapOffsetFactor)
            drawSelectIcon(canvas, face.rect)
            canvas.restore()
        }
    }

    private fun drawSelectIcon(canvas: Canvas, rect: RectF) {
        // Checks targetIcon because loadIcons loads the select icon only after the target icon
        // loaded.
        targetIcon ?: return
        selectIcon?.bounds = rect.toRect()
        selectIcon?.draw(canvas)
    }

    private fun drawTargetIcon(canvas: Canvas, rect: RectF, paint: Paint) {
        val icon = targetIcon ?:return
        DrawableCompat.setTint(icon, paint.color)
        targetIcon?.bounds = rect.toRect()
        targetIcon?.draw(canvas)
    }

    private fun checkMainThread() {
        if (Looper.getMainLooper() != Looper.myLooper())
            throw IllegalThreadStateException("This method must be called from the main thread")
    }

    private fun loadIcons() {
        try {
            targetIcon = AppInfo.getDrawable(R.drawable.ic_target_full)?.let { DrawableCompat.wrap(it) }
            targetIcon?.let {
                selectIcon = AppInfo.getDrawable(R.drawable.ic_select)?.let { DrawableCompat.wrap(it) }
            }
        } catch (e: Exception) {
        }

        paint.style = Paint.Style.STROKE
        paint.strokeWidth = AppInfo.getDimension(R.dimen.face_detection_rectangle_width)
        isClickable = true
    }

    private fun preparePaint(face: FaceDetection): Paint {
        paint.color = colorFromConfidence(face.confidence)
        return paint
    }

    private fun colorFromConfidence(fraction: Float): Int {
        // Low confidence leans red and high leans green with blue fixed at 0.2; e.g. 0.75 gives
        // red 64, green 191, blue 51.
        return blendColor(1 - fraction, fraction, 0.2f)
    }

    private fun findFaceAt(x: Float, y: Float): FaceDetection? {
        if (faces == null) return null
        return faces!!.firstOrNull { it.rect.contains(x, y) }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_UP) {
            val hit = findFaceAt(event.x, event.y)
            // A miss still fires the callback, with null and false.
            onFaceSelected(hit, hit != null)
        }
        return super.onTouchEvent(event)
    }

    fun selectFirstFace() {
        try {
            val fces = faces ?: return
            // Passes false as the flag, unlike a tap hit; an empty list throws here and is
            // ignored.
            onFaceSelected(fces[0], false)
        }catch (e: Exception){
            return
        }

    }

    private fun RectF.toRect(): Rect {
        return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    private val periodMs = 1500
    private val angleStart = -15
    private val angleEnd = 15
    private val repeat = true

    private fun getAngle(): Float {
        return getPeriod() * (angleEnd - angleStart) + angleStart
    }

    private fun getPeriod(): Float {
        val periodFloat = if (repeat) getPeriodRepeat() else getPeriodNormal()
        return ROTATION_INTERPOLATOR.getInterpolation(periodFloat)
    }

    private fun getPeriodNormal(): Float {
        return ((System.currentTimeMillis() % periodMs).toFloat() / periodMs)
    }

    private fun getPeriodRepeat(): Float {
        // Triangle wave over 3000 ms: 1 at the start, 0 at 1500 ms, 1 again at 3000 ms, so the
        // angle swings back without a jump.
        return (abs((System.currentTimeMillis() % (2 * periodMs)) - periodMs) / periodMs.toFloat())
    }

    private fun getScale(): Float {
        // progress runs 0 to 1 each second, so the interpolator gets -0.2 to 0.2; both ends give
        // about 0.095 and the middle 0, so the scale dips from about 0.6 to 0.5 and back.
        val progress = abs((System.currentTimeMillis() % scalePeriodMs).toFloat() / scalePeriodMs)
        val f = SCALE_INTERPOLATOR.getInterpolation(progress * scaleRange * 2 - scaleRange)
        return f + baseScale
    }

    private fun getTapScale(): Float {
        // With getScale between 0.5 and about 0.6 this stays between about 0.13 and 0.17.
        return (1 - getScale()) / 3
    }

    private val scalePeriodMs = 1000
    private val baseScale = 0.5f
    private val tapOffsetFactor = 0.7f
    private val scaleRange = tapOffsetFactor - baseScale

    companion object {
        fun blendColor(f1: Float, f2: Float, another: Float): Int {
            // Packs opaque ARGB with alpha 255 from -0x1000000; each factor must lie in 0 to 1 so
            // its rounded channel stays within 8 bits.
            return ((255.0f * f1 + 0.5f).toInt() shl 16) or -0x1000000 or ((255.0f * f2 + 0.5f).toInt() shl 8) or (255.0f * another + 0.5f).toInt()
        }
    }
}
