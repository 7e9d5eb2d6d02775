/*
 * Draws a circular progress ring as stacked arcs over the same angle range: a full-width arc in
 * the stroke color, a narrower track arc that leaves that color showing as a border, and the
 * progress arc, plus three shadow and glow arcs when shadowWidth is positive. Every styling setter
 * calls refresh, which redraws and requests layout. indicatorWidth also recomputes the bounds, and
 * percent also rebuilds the sweep gradient. Because bounds and gradient depend on the view size,
 * onSizeChanged rebuilds both.
 */
package my.tourism.utils.custom_views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import cloud.money.server.mining.R

class RingView(private val context: Context, attrs: AttributeSet) : View(context, attrs), ProgressView {

    private var shader: Shader? = null
    /**
     * When null, no gradient is built and the progress arc uses plain indicatorColor.
     */
    private var sweepColor: Int? = null
    private var trackColor = 0xFFE1E1E1.toInt()
    private var sweepAngle = 360f
    private var bounds = RectF()
    private var shadowBounds = RectF()
    private var glowBounds = RectF()

    private var paint = Paint(Paint.ANTI_ALIAS_FLAG)

    var indicatorWidth: Float = 0f
        set(value) {
            field = value

            updateBounds()

            refreshState()
        }

    var indicatorColor = 0xFFFF4800.toInt()
        set(value) {
            field = value

            refreshState()
        }

    var strokeWidth: Float = 0f
        set(value) {
            field = value

            refreshState()
        }

    var strokeColor: Int = 0xFFFFE400.toInt()
        set(value) {
            field = value

            refreshState()
        }

    var shadowWidth: Float = 0f
        set(value) {
            field = value

            refreshState()
        }

    var startAngle: Float = 0f
        set(value) {
            field = value

            refreshState()
        }

    private fun dpToPx(dp: Float): Int {
        // Adds 0.5 before truncating to round to the nearest pixel; for example, 21dp at density
        // 1.5 gives 31.5 + 0.5 = 32.
        return (dp * context.resources.displayMetrics.density + 0.5f).toInt()
    }

    var percent: Float = 75f
        set(value) {
            field = value

            refreshState()
            updateShader()
        }

    init {
        // Attributes are read by their index in the RingView styleable
        context.theme
                .obtainStyledAttributes(attrs, R.styleable.RingView, 0, 0).apply {

                    try {
                        indicatorWidth = getDimensionPixelSize(R.styleable.RingView_ring3IndicatorWidth, dpToPx(21f)).toFloat()
                        strokeWidth = getDimensionPixelSize(R.styleable.RingView_ring8StrokeWidth, dpToPx(0f)).toFloat()
                        shadowWidth = getDimensionPixelSize(R.styleable.RingView_ring5ShadowWidth, dpToPx(0f)).toFloat()
                        trackColor = getColor(R.styleable.RingView_ring1TrackColor, 0xFFE1E1E1.toInt())
                        indicatorColor = getColor(R.styleable.RingView_ring2IndicatorColor, 0xFFFF4800.toInt())
                        strokeColor = getColor(R.styleable.RingView_ring7StrokeColor, 0xFFFFE400.toInt())
                        percent = getFloat(R.styleable.RingView_ring4Percent, 75f)
                        // Canvas angles run clockwise from the 3 o'clock direction, so the 270
                        // offset puts an attribute value of 0 at the top.
                        startAngle = 270 + getFloat(R.styleable.RingView_ring6StartAngle, 0f)
                        sweepAngle = getFloat(R.styleable.RingView_ring0SweepAngle, 360f)
                        // The sweep color is applied last, so its shader is built with the final
                        // sweepAngle and startAngle; the view has no size yet, so onSizeChanged
                        // rebuilds it around the real center.
                        if (hasValue(R.styleable.RingView_ring9SweepColor))
                            setSweepColor(getColor(R.styleable.RingView_ring9SweepColor, Color.RED))
                    } finally {
                        recycle()
                    }

                }

        initPaint()
    }

    private fun initPaint() {
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = indicatorWidth
        paint.strokeCap = Paint.Cap.ROUND
    }

    private fun updateBounds() {
        val xPad = paddingLeft + paddingRight
        val yPad = paddingBottom + paddingTop
        // Half the stroke width is inset on each side so that the stroke, which is centered on the
        // oval, stays inside the padded area; for example, width 200, no padding and
        // indicatorWidth 20 give left 10 and right 190.
        val xOffset = indicatorWidth / 2
        val yOffset = xOffset

        bounds = RectF(
                paddingLeft + xOffset,
                paddingTop + yOffset,
                width - xPad + paddingLeft - xOffset,
                height - yPad + paddingTop - yOffset)

        // Shadow bounds grow by a quarter of shadowWidth, and glow bounds grow by another quarter.
        val offset = shadowWidth / 4
        shadowBounds = RectF(bounds.left - offset, bounds.top - offset, bounds.right + offset, bounds.bottom + offset)
        glowBounds = RectF(shadowBounds.left - offset, shadowBounds.top - offset, shadowBounds.right + offset, shadowBounds.bottom + offset)

    }

    private fun refreshState() {
        refresh()
    }

    private fun updateShader() {

        sweepColor?.let {

            // Fraction of a full turn covered by the progress arc, where the gradient reaches the
            // sweep color; for example, sweepAngle 360 and percent 75 give 0.75.
            val p1 = sweepAngle * percent / 36000

            shader = SweepGradient(width / 2.toFloat(), height / 2.toFloat(), intArrayOf(indicatorColor, it, indicatorColor, indicatorColor),
                    floatArrayOf(0f, p1, 0.999f, 1f))
            // Rotate the gradient so that it begins at the start of the arc
            val shaderMatrix = Matrix()
            // The gradient's zero angle is turned to startAngle minus half the unused angle; for
            // example, startAngle 270 and sweepAngle 300 rotate it by 240 degrees about the
            // center.
            shaderMatrix.setRotate(startAngle - (360 - sweepAngle) / 2, width / 2.toFloat(), height / 2.toFloat())
            shader?.setLocalMatrix(shaderMatrix)

        } ?: run {
            shader = null
        }
    }

    private fun setSweepColor(color: Int?) {
        this.sweepColor = color
        updateShader()
    }

    fun refresh() {
        invalidate()

        requestLayout()
    }

    override fun getProgress(): Float {
        return percent / 100
    }

    override fun setProgress(progress: Float) {
        percent = progress * 100
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = strokeColor
        paint.strokeWidth = indicatorWidth
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint)

        paint.color = trackColor
        // Narrower than the first arc by strokeWidth on each side, leaving a strokeColor border;
        // this width also stays set for the progress arc below.
        val trackStroke = indicatorWidth - strokeWidth * 2
        paint.strokeWidth = trackStroke
        canvas.drawArc(bounds, startAngle, sweepAngle, false, paint)

        paint.color = indicatorColor
        // The shader, when present, overrides the plain color; it is cleared afterwards so the
        // shadow arcs are solid.
        paint.shader = shader
        canvas.drawArc(bounds, startAngle, sweepAngle * percent / 100f, false, paint)

        paint.shader = null
        if (shadowWidth > 0f) {

            paint.color = Color.BLACK
            // Set after the color, because setting a color also replaces the paint's alpha.
            paint.alpha = 128
            canvas.drawArc(bounds, startAngle, sweepAngle * percent / 100f, false, paint)

            paint.color = indicatorColor
            paint.alpha = 128
            val indicatorShadowStroke = indicatorWidth - strokeWidth * 2 - shadowWidth / 2
            paint.strokeWidth = indicatorShadowStroke
            canvas.drawArc(shadowBounds, startAngle, sweepAngle * percent / 100f, false, paint)

            paint.alpha = 255
            val indicatorGlowStroke = indicatorWidth - strokeWidth * 2 - shadowWidth
            paint.strokeWidth = indicatorGlowStroke
            canvas.drawArc(glowBounds, startAngle, sweepAngle * percent / 100f, false, paint)

        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
        updateShader()
    }
}
